package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

public class Fin extends Formula {

	public Fin(Formula rel, int id) {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public Formula normalize() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("not yet written");
	}
}
