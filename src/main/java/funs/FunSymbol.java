package funs;

import java.util.Arrays;

import sorts.FunType;
import sorts.NeutralType;
import sorts.Sort;

/**
 * A function symbol with its sort. Symbols are equal when name and sort are equal.
 */
public class FunSymbol {

	private final String name;
	private final Sort sort;

	/**
	 * @param name the name of the symbol
	 * @param sort the sort of the symbol; an atomic sort makes a constant
	 */
	public FunSymbol(String name, Sort sort) {
		this.name = name;
		this.sort = sort;
	}

	/**
	 * Creates an unsorted symbol: its arguments and its result have the neutral sort.
	 */
	public FunSymbol(String name, int arity) {
		this(name, getNeutralSort(arity));
	}

	private static Sort getNeutralSort(int arity) {
		if (arity == 0)
			return NeutralType.getType();
		Sort[] args = new Sort[arity];
		Arrays.fill(args, NeutralType.getType());
		return new FunType(NeutralType.getType(), args);
	}

	public String getName() {
		return name;
	}

	public int getArity() {
		return sort.getArgs().length;
	}

	public Sort getSort() {
		return sort;
	}

	public boolean isBottom() {
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * name.hashCode() + sort.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FunSymbol other = (FunSymbol) obj;
		return name.equals(other.name) && sort.equals(other.sort);
	}

	@Override
	public String toString() {
		return name;
	}
}
