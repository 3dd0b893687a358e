/*
 * Models a function sort as a result sort plus argument sorts; isSorted follows the result sort,
 * and equality and hashing compare the result and the argument arrays element by element.
 */
package sorts;

import java.util.Arrays;

/**
 * The sort of a function symbol: argument sorts and a result sort.
 */
public class FunType extends Sort {

	private final Sort rhs;
	private final Sort[] args;

	public FunType(Sort rhs, Sort[] args) {
		this.rhs = rhs;
		this.args = args;
	}

	@Override
	public boolean isSorted() {
		return rhs.isSorted();
	}

	@Override
	public Sort[] getArgs() {
		return args;
	}

	@Override
	public Sort getRhs() {
		return rhs;
	}

	@Override
	public int hashCode() {
		return 31 * rhs.hashCode() + Arrays.hashCode(args);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FunType))
			return false;
		FunType other = (FunType) obj;
		return rhs.equals(other.rhs) && Arrays.equals(args, other.args);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (Sort arg : args)
			str.append(arg + " ");
		// For example, arguments A and B with result B print as "A B -> B".
		return str + "-> " + rhs;
	}
}
