package automata;

import funs.Signature;

import java.util.Map;
import java.util.Set;

import sorts.Sort;

import trss.TRS;
import trss.Term;

public class AutomataUtils {

	/**
	 * @throws InterruptedException if the current thread was interrupted
	 */
	public static void checkInterrupted() throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public static Set<RRnRule> getFinalRules(Signature signature, Set<Sort> sorts) {
		throw new UnsupportedOperationException("not yet written");
	}

	public static Map<Sort, RRnState> getStatesForSorts(Set<Sort> sorts, int firstId, boolean isFinal) {
		throw new UnsupportedOperationException("not yet written");
	}

	public static RRnAutomaton getAcceptNothingAutomaton(int n, Signature signature) {
		throw new UnsupportedOperationException("not yet written");
	}

	public static RRnAutomaton getNFComon(TRS trs, Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public static RRnAutomaton getTermAutomaton(Term term, Signature signature) {
		throw new UnsupportedOperationException("not yet written");
	}
}
