/*
 * States that one term variable is a normal form; its automaton comes from BaseAutomata for the
 * first TRS of the list only.
 */
package formulas;

import automata.BaseAutomata;
import automata.RRnAutomaton;

import decision.TermVarMap;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import trss.TRS;

/**
 * NF(t): t is a normal form of the first TRS.
 */
public class NF extends Formula {

	private final int id;

	public NF(int id) {
		this.id = id;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		// The id plays no part here: the single track belongs to id because it is the only free
		// variable.
		return BaseAutomata.getNFComon(trss.get(0), signature);
	}

	@Override
	public Formula normalize() {
		return this;
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return new TreeSet<Integer>(List.of(id));
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new NF(idMap.getOrDefault(id, id));
	}

	@Override
	public String toString() {
		return "NF(" + TermVarMap.getName(id) + ")";
	}
}
