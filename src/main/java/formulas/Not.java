/*
 * Negates a formula: the automaton is the complement of the inner automaton, computed in place.
 * Normalization pushes the negation inward through double negation, connectives, quantifiers and
 * indices until it rests on a formula it cannot pass.
 */
package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

/**
 * The negation of a formula.
 */
public class Not extends Formula {

	private final Formula formula;

	public Not(Formula formula) {
		this.formula = formula;
	}

	public Formula getFormula() {
		return formula;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		RRnAutomaton a = formula.getAutomaton(trss, signature);
		a.complement(signature);
		return a;
	}

	/**
	 * Pushes the negation through connectives, quantifiers and indices; a negated atom or
	 * property stays.
	 */
	@Override
	public Formula normalize() {
		// Double negation cancels and the inner formula is normalized on its own, so ~~(f & g)
		// becomes the normalized f & g.
		if (formula instanceof Not)
			return ((Not) formula).formula.normalize();
		if (formula instanceof And)
			return new Or(negateAll(((And) formula).getFormulas())).normalize();
		if (formula instanceof Or)
			return new And(negateAll(((Or) formula).getFormulas())).normalize();
		if (formula instanceof Implication) {
			Implication imp = (Implication) formula;
			return new And(imp.getLeft(), new Not(imp.getRight())).normalize();
		}
		// ~(f <=> g) becomes (f & ~g) | (~f & g), and the final normalize pushes the inner
		// negations further down.
		if (formula instanceof Iff) {
			Iff iff = (Iff) formula;
			return new Or(List.of(new And(iff.getLeft(), new Not(iff.getRight())),
					new And(new Not(iff.getLeft()), iff.getRight()))).normalize();
		}
		if (formula instanceof Exists) {
			Exists exists = (Exists) formula;
			return new Forall(new Not(exists.getFormula()), exists.getIds()).normalize();
		}
		if (formula instanceof Forall) {
			Forall forall = (Forall) formula;
			return new Exists(new Not(forall.getFormula()), forall.getIds()).normalize();
		}
		// The negation moves inside the brackets, since both forms evaluate against the same union
		// of TRSs.
		if (formula instanceof Indexed) {
			Indexed indexed = (Indexed) formula;
			return new Indexed(new Not(indexed.getFormula()), indexed.getIndices()).normalize();
		}
		// Every other formula keeps its negation; properties, Fin and NF return themselves from
		// normalize.
		return new Not(formula.normalize());
	}

	private static List<Formula> negateAll(List<Formula> formulas) {
		// The cast makes the element type Formula rather than Not, so toList yields a
		// List<Formula>.
		return formulas.stream().map(f -> (Formula) new Not(f)).toList();
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return formula.getFreeVars();
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Not(formula.getRenamed(idMap));
	}

	@Override
	public String toString() {
		return "~" + formula;
	}
}
