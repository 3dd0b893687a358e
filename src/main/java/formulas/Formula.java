package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.TRS;

/**
 * A first-order formula over the rewrite relations of a list of TRSs. Its free variables are
 * term-variable ids (see {@link decision.TermVarMap}); its automaton has one track per free
 * variable, in increasing id order, and a closed formula gives the true or the false automaton.
 */
public abstract class Formula {

	/**
	 * Computes the automaton of the formula.
	 * 
	 * @param trss the TRSs; a relation without an index uses the first one
	 * @param signature the signature
	 * @return an automaton with one track per free variable, in increasing id order
	 * @throws InterruptedException if the computation was interrupted
	 */
	public abstract RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException;

	/**
	 * @return an equivalent formula in negation normal form
	 */
	public abstract Formula normalize();

	/**
	 * @return the ids of the free term variables
	 */
	public abstract SortedSet<Integer> getFreeVars();

	/**
	 * @param idMap a mapping from term-variable ids to ids; ids it lacks stay
	 * @return this formula with its free term variables renamed according to {@code idMap}
	 */
	public abstract Formula getRenamed(Map<Integer, Integer> idMap);

	/**
	 * @return the formula in the syntax that {@link parser.FormulaParser} reads
	 */
	@Override
	public abstract String toString();
}
