/*
 * A single shared instance is the one sort of unsorted signatures; it reports itself unsorted, has
 * no arguments and is its own result.
 */
package sorts;

/**
 * The one sort of unsorted signatures.
 */
public class NeutralType extends Sort {

	private static final NeutralType type = new NeutralType();

	private NeutralType() {
	}

	public static NeutralType getType() {
		return type;
	}

	@Override
	public boolean isSorted() {
		return false;
	}

	@Override
	public Sort[] getArgs() {
		return new Sort[0];
	}

	@Override
	public Sort getRhs() {
		return this;
	}

	@Override
	public int hashCode() {
		// The constant hash agrees with equals, which accepts any NeutralType.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NeutralType;
	}

	@Override
	public String toString() {
		return "o";
	}
}
