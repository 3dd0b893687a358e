/*
 * Decides an equivalence by computing the automata of both sides once through And.getCylindrified
 * and combining clones of them, instead of building the negated subformulas again. Normalization
 * rewrites it into the same conjunction of two disjunctions, and free variables and renaming pass
 * through to both sides.
 */
package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

/**
 * The equivalence f <=> g, decided as (~f | g) & (f | ~g).
 */
public class Iff extends Formula {

	private final Formula left;
	private final Formula right;

	public Iff(Formula f, Formula g) {
		this.left = f;
		this.right = g;
	}

	public Formula getLeft() {
		return left;
	}

	public Formula getRight() {
		return right;
	}

	/**
	 * Computes the automata of f and g once and combines clones of them.
	 */
	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		List<RRnAutomaton> automata = And.getCylindrified(List.of(left, right), trss, signature);
		RRnAutomaton f = automata.get(0);
		RRnAutomaton g = automata.get(1);
		// The complements are taken on clones, so f and g stay intact for the two unions that
		// follow.
		RRnAutomaton notF = f.clone();
		notF.complement(signature);
		RRnAutomaton notG = g.clone();
		notG.complement(signature);
		notF.union(g);
		f.union(notG);
		// At this point notF accepts ~f | g and f accepts f | ~g, so intersecting them in place
		// leaves the result in notF.
		notF.intersect(f, signature.onlyConstants());
		return notF;
	}

	@Override
	public Formula normalize() {
		return new And(new Or(List.of(new Not(left).normalize(), right.normalize())),
				new Or(List.of(left.normalize(), new Not(right).normalize())));
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return And.getFreeVars(List.of(left, right));
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Iff(left.getRenamed(idMap), right.getRenamed(idMap));
	}

	@Override
	public String toString() {
		return "(" + left + " <=> " + right + ")";
	}
}
