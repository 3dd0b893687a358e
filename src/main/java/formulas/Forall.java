package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import trss.TRS;

/**
 * The universal quantification of a formula over term variables, decided as ~exists~.
 */
public class Forall extends Formula {

	private final Formula formula;
	private final List<Integer> ids;

	public Forall(Formula formula, List<Integer> ids) {
		this.formula = formula;
		this.ids = new ArrayList<Integer>(ids);
	}

	public Formula getFormula() {
		return formula;
	}

	public List<Integer> getIds() {
		return ids;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		// The negation is pushed inwards, so that a witness of the existential quantifier (a
		// counterexample) comes from intersections rather than from one complement.
		return new Not(new Exists(new Not(formula).normalize(), ids)).getAutomaton(trss, signature);
	}

	@Override
	public Formula normalize() {
		return new Forall(formula.normalize(), ids);
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		SortedSet<Integer> vars = new TreeSet<Integer>(formula.getFreeVars());
		vars.removeAll(ids);
		return vars;
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Forall(formula.getRenamed(Exists.withoutBound(idMap, ids)), ids);
	}

	@Override
	public String toString() {
		return "forall " + Exists.quantified(ids, formula);
	}
}
