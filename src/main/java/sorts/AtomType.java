/*
 * A named atomic sort that has no argument sorts, is its own result sort and counts as sorted.
 */
package sorts;

/**
 * A named basic sort of a sorted signature.
 */
public class AtomType extends Sort {

	private final String name;

	public AtomType(String name) {
		this.name = name;
	}

	@Override
	public boolean isSorted() {
		return true;
	}

	@Override
	public Sort[] getArgs() {
		// A new empty array on each call, so a symbol with this sort has arity 0, a constant.
		return new Sort[0];
	}

	@Override
	public Sort getRhs() {
		return this;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AtomType && name.equals(((AtomType) obj).name);
	}

	@Override
	public String toString() {
		return name;
	}
}
