package trss;

/**
 * Thrown when a term is built with wrong arities or argument sorts.
 */
public class WronglyTypedTerm extends Exception {

	private static final long serialVersionUID = 1L;

	public WronglyTypedTerm(String message) {
		super(message);
	}
}
