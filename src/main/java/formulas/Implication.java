/*
 * Represents f => g; both the automaton and the normal form go through an Or of the negated left
 * side and the right side, and the free variables are those of both sides together.
 */
package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

/**
 * The implication f => g, decided as ~f | g.
 */
public class Implication extends Formula {

	private final Formula left;
	private final Formula right;

	public Implication(Formula f, Formula g) {
		this.left = f;
		this.right = g;
	}

	public Formula getLeft() {
		return left;
	}

	public Formula getRight() {
		return right;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		// The Not is not normalized here, so its automaton is the complement of the automaton of
		// left.
		return new Or(List.of(new Not(left), right)).getAutomaton(trss, signature);
	}

	@Override
	public Formula normalize() {
		return new Or(List.of(new Not(left).normalize(), right.normalize()));
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return And.getFreeVars(List.of(left, right));
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Implication(left.getRenamed(idMap), right.getRenamed(idMap));
	}

	@Override
	public String toString() {
		return "(" + left + " => " + right + ")";
	}
}
