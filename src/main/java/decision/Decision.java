package decision;

import automata.BaseAutomata;

import formulas.Forall;
import formulas.Formula;

import funs.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import main.Utils;

import trss.Rule;
import trss.TRS;

/**
 * Decides a formula for a list of TRSs over a signature.
 */
public class Decision {

	private final Formula formula;
	private final List<TRS> trss;
	private final Signature signature;

	/**
	 * @param formula the formula
	 * @param trss the TRSs; an empty list counts as one empty TRS
	 * @param signature the signature
	 */
	public Decision(Formula formula, List<TRS> trss, Signature signature) {
		this.formula = formula;
		this.trss = trss.isEmpty() ? Utils.getTRSList(new TRS()) : trss;
		this.signature = signature;
	}

	/**
	 * Closes the normalized formula universally over its free variables and checks whether its
	 * automaton is the true automaton. Empties the caches of {@link BaseAutomata} when done.
	 * 
	 * @return whether the formula holds
	 * @throws UnsupportedTRSException if a TRS is outside the supported class
	 * @throws InterruptedException if the decision was interrupted
	 */
	public boolean decide() throws UnsupportedTRSException, InterruptedException {
		for (TRS trs : trss)
			checkSupported(trs);
		try {
			Formula f = formula.normalize();
			SortedSet<Integer> freeVars = f.getFreeVars();
			if (!freeVars.isEmpty())
				f = new Forall(f, new ArrayList<Integer>(freeVars));
			return f.getAutomaton(trss, signature).isTrueAutomaton();
		} finally {
			BaseAutomata.deleteAutomata();
		}
	}

	/**
	 * @param trs a TRS
	 * @throws UnsupportedTRSException if a rule is not linear and variable-separated or of the
	 *         shape x -> y
	 */
	private static void checkSupported(TRS trs) throws UnsupportedTRSException {
		for (Rule rule : trs.getRules())
			if (!rule.isLinear())
				throw new UnsupportedTRSException("The TRS is not supported: the rule " + rule
						+ " is not linear and variable-separated!");
		try {
			trs.getVarSorts();
		} catch (RuntimeException e) {
			throw new UnsupportedTRSException("The TRS is not supported: " + e.getMessage());
		}
	}
}
