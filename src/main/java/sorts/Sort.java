package sorts;

/**
 * The sort of a term or of a function symbol.
 */
public abstract class Sort {

	/**
	 * @return <tt>true</tt> if the sort is not the neutral sort of unsorted signatures
	 */
	public abstract boolean isSorted();

	/**
	 * @return the argument sorts, none for an atomic sort
	 */
	public abstract Sort[] getArgs();

	/**
	 * @return the result sort; an atomic sort is its own
	 */
	public abstract Sort getRhs();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();
}
