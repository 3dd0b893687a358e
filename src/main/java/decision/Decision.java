package decision;

import formulas.Formula;

import funs.Signature;

import java.util.List;

import trss.TRS;

/**
 * Decides a formula for a list of TRSs over a signature.
 */
public class Decision {

	public Decision(Formula formula, List<TRS> trss, Signature signature) {
		throw new UnsupportedOperationException("not yet written");
	}

	/**
	 * @return whether the formula holds
	 * @throws UnsupportedTRSException if a TRS is outside the supported class
	 * @throws InterruptedException if the decision was interrupted
	 */
	public boolean decide() throws UnsupportedTRSException, InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}
}
