package synthesis;

import formulas.Formula;

import funs.Signature;
import funs.SignatureGenerator;

import java.util.List;

import trss.TRS;

/**
 * Searches small TRSs that satisfy a formula.
 */
public class Synthesis {

	public Synthesis(Formula formula, SignatureGenerator sigGen, List<TRS> given, Signature givenSig, int minRules,
			int maxRules, int nVars, int termSize, int depth, boolean fixedSig, boolean opt) {
		throw new UnsupportedOperationException("not yet written");
	}

	/**
	 * Runs the search until it is done or the thread is interrupted.
	 */
	public void synthesize() throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}
}
