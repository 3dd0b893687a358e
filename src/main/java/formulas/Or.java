/*
 * Represents a disjunction over a copied list of formulas. The automaton unions the automata of
 * all operands, as returned by And.getCylindrified, into the first of them, and normalization,
 * renaming and printing map over each operand.
 */
package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

/**
 * The disjunction of formulas.
 */
public class Or extends Formula {

	private final List<Formula> formulas;

	public Or(List<Formula> formulas) {
		this.formulas = new ArrayList<Formula>(formulas);
	}

	public List<Formula> getFormulas() {
		return formulas;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		List<RRnAutomaton> automata = And.getCylindrified(formulas, trss, signature);
		RRnAutomaton a = automata.get(0);
		for (int i = 1; i < automata.size(); i++)
			a.union(automata.get(i));
		return a;
	}

	@Override
	public Formula normalize() {
		return new Or(formulas.stream().map(Formula::normalize).toList());
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return And.getFreeVars(formulas);
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Or(formulas.stream().map(f -> f.getRenamed(idMap)).toList());
	}

	@Override
	public String toString() {
		// Prints, for example, "(f | g)"; a single operand still gets parentheses.
		return "(" + String.join(" | ", formulas.stream().map(Formula::toString).toList()) + ")";
	}
}
