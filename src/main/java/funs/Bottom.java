package funs;

import sorts.NeutralType;

/**
 * The bottom symbol, which pads the shorter terms of a tuple.
 */
public class Bottom extends FunSymbol {

	private static final Bottom bottom = new Bottom();

	private Bottom() {
		super("\u22a5", NeutralType.getType());
	}

	public static Bottom getBottom() {
		return bottom;
	}

	@Override
	public boolean isBottom() {
		return true;
	}
}
