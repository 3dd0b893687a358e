package decision;

/**
 * Thrown for a TRS outside the supported class: every rule linear and variable-separated, and no
 * rule of the shape x -> y.
 */
public class UnsupportedTRSException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedTRSException() {
		super("The TRS is not supported: its rules must be linear and variable-separated!");
	}

	public UnsupportedTRSException(String message) {
		super(message);
	}
}
