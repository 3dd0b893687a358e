package automata;

import funs.Signature;

import trss.TRS;

/**
 * Builds the GTT of a linear, variable-separated TRS.
 */
public class GTTCreator {

	public GTT createGTT(TRS trs, Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}
}
