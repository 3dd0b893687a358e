package automata;

import funs.Signature;

import java.util.Set;

import sorts.Sort;

/**
 * Builds two-track automata of rewrite relations from a GTT.
 */
public class GTTtoRRn {

	public GTTtoRRn(GTT gtt, Set<Sort> sorts) {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonREps(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonR(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonRPar(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonRStar(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonRPlus(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonREpsPlus(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton getAutomatonRBEpsPlus(Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	public RRnAutomaton rEpsToRBEps(RRnAutomaton aREps, Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}
}
