package formulas;

import automata.RRnAutomaton;
import automata.RRnRule;
import automata.RRnState;

import decision.TermVarMap;

import funs.Signature;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import trss.TRS;

/**
 * Fin(rel, t): t has finitely many rel-successors.
 */
public class Fin extends Formula {

	/** the relation over the placeholders -2 (left) and -1 (right) */
	private final Formula rel;
	private final int id;

	public Fin(Formula rel, int id) {
		this.rel = rel;
		this.id = id;
	}

	/**
	 * With M the automaton of rel over t and a fresh u, the tuples (t, u) whose run reads, where
	 * t has ended, a state that can pump u are marked: the marked copy (id + offset) of a state
	 * is reached through a rule with a marked argument, and only marked final states accept. The
	 * terms t of marked tuples have infinitely many successors; the result is the complement of
	 * their projection.
	 */
	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		RRnAutomaton m = Property.apply(rel, id, Property.fresh("u")).getAutomaton(trss, signature);
		m.simplifyNeeded();
		int offset = m.getMaxState() + 1;
		RRnAutomaton marked = m.getFinR(m.restrictToBotLeft().getQInf(), offset);
		Set<RRnRule> carried = new HashSet<RRnRule>();
		for (RRnRule rule : m.getTransitions()) {
			RRnState[] lhs = rule.getLhsStates();
			for (int i = 0; i < lhs.length; i++) {
				RRnState[] newLhs = new RRnState[lhs.length];
				for (int j = 0; j < lhs.length; j++)
					newLhs[j] = j == i ? lhs[j].getRenamed(offset) : lhs[j].getNonFinal();
				carried.add(new RRnRule(rule.getFunSymbols(), newLhs, rule.getR().getRenamed(offset)));
			}
		}
		marked.addTransitions(carried);
		marked.simplifyNeeded();
		marked.project(new int[] { 0 }, signature);
		marked.complement(signature);
		return marked;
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
		return new Fin(rel, idMap.getOrDefault(id, id));
	}

	@Override
	public String toString() {
		return "Fin(" + rel + ", " + TermVarMap.getName(id) + ")";
	}
}
