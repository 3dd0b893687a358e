package automata;

import decision.CombinatoryUtils;

import funs.Bottom;
import funs.FunSymbol;
import funs.Signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.Utils;

import sorts.Sort;

import trss.FunTerm;
import trss.Rule;
import trss.TRS;
import trss.Term;

/**
 * Helpers for the construction of {@link RRnAutomaton}s.
 */
public class AutomataUtils {

	/**
	 * Throws if the current thread was interrupted (Stop button, time-out); the interrupt flag is
	 * cleared, as by the methods of the JDK that throw.
	 * @throws InterruptedException if the current thread was interrupted
	 */
	public static void checkInterrupted() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
	}

	/**
	 * Returns the rules of the equality automaton: <tt>[f,f]</tt> over one final state per sort.
	 * @param signature the signature
	 * @param sorts the basic sorts of the signature
	 * @return the rules of the two-track automaton of =
	 */
	public static Set<RRnRule> getFinalRules(Signature signature, Set<Sort> sorts) {
		Map<Sort, RRnState> states = getStatesForSorts(sorts, 0, true);
		Set<RRnRule> rules = new HashSet<RRnRule>();
		for (FunSymbol f : signature.getFuns())
			rules.add(new RRnRule(new FunSymbol[] {f, f}, getArgStates(f, states), states.get(f.getSort().getRhs())));
		return rules;
	}

	/**
	 * Returns one new state per sort, with the ids firstId, firstId + 1, ...
	 * @param sorts the sorts
	 * @param firstId the id of the first state
	 * @param isFinal whether the states are final
	 * @return a map from each sort to its state
	 */
	public static Map<Sort, RRnState> getStatesForSorts(Set<Sort> sorts, int firstId, boolean isFinal) {
		Map<Sort, RRnState> states = new HashMap<Sort, RRnState>();
		for (Sort sort : sorts)
			states.put(sort, new RRnState(firstId++, isFinal));
		return states;
	}

	/**
	 * Returns the states that the argument sorts of f have in the given map.
	 * @param f the symbol
	 * @param states a state per sort
	 * @return an array of f's arity
	 */
	static RRnState[] getArgStates(FunSymbol f, Map<Sort, RRnState> states) {
		Sort[] argSorts = f.getSort().getArgs();
		RRnState[] lhs = new RRnState[argSorts.length];
		for (int i = 0; i < lhs.length; i++)
			lhs[i] = states.get(argSorts[i]);
		return lhs;
	}

	/**
	 * Returns an automaton that reads every well-sorted n-tuple and accepts none: a state per
	 * tuple of "sort or bottom" (not all bottom), a rule per tuple of symbols or bottom (not all
	 * bottom), no final state.
	 * @param n the number of tracks
	 * @param signature the signature
	 * @return the automaton
	 */
	public static RRnAutomaton getAcceptNothingAutomaton(int n, Signature signature) {
		List<FunSymbol> funs = new ArrayList<FunSymbol>(signature.getFuns());
		funs.add(Bottom.getBottom());
		// A component that is bottom has the sort null in the state's key.
		Map<List<Sort>, RRnState> states = new HashMap<List<Sort>, RRnState>();
		Set<RRnRule> rules = new HashSet<RRnRule>();
		for (List<FunSymbol> combi : CombinatoryUtils.generateNCombis(funs, n)) {
			FunSymbol[] fs = combi.toArray(new FunSymbol[0]);
			List<Sort> rhsKey = new ArrayList<Sort>(n);
			for (FunSymbol f : fs)
				rhsKey.add(f.isBottom() ? null : f.getSort().getRhs());
			if (rhsKey.stream().allMatch(s -> s == null))
				continue;
			RRnState[] lhs = new RRnState[Utils.getMaxArity(fs)];
			for (int i = 0; i < lhs.length; i++) {
				List<Sort> key = new ArrayList<Sort>(n);
				for (FunSymbol f : fs)
					key.add(i < f.getArity() ? f.getSort().getArgs()[i] : null);
				lhs[i] = states.computeIfAbsent(key, k -> new RRnState(states.size(), false));
			}
			rules.add(new RRnRule(fs, lhs, states.computeIfAbsent(rhsKey, k -> new RRnState(states.size(), false))));
		}
		return new RRnAutomaton(rules, n);
	}

	/**
	 * Returns a one-track automaton of the ground normal forms: the complement of an automaton of
	 * the reducible terms, which are the terms with a subterm that is an instance of a left-hand
	 * side.
	 * @param trs the trs
	 * @param signature the signature
	 * @return an automaton accepting exactly the ground normal forms
	 * @throws InterruptedException if the computation was interrupted
	 */
	public static RRnAutomaton getNFComon(TRS trs, Signature signature) throws InterruptedException {
		Set<Sort> sorts = signature.getBasicSorts();
		// any_s reads every term of sort s, red_s (final) every reducible one.
		Map<Sort, RRnState> any = getStatesForSorts(sorts, 0, false);
		Map<Sort, RRnState> red = getStatesForSorts(sorts, sorts.size(), true);
		Set<RRnRule> rules = new HashSet<RRnRule>();
		for (FunSymbol f : signature.getFuns()) {
			FunSymbol[] fs = {f};
			RRnState[] lhs = getArgStates(f, any);
			rules.add(new RRnRule(fs, lhs, any.get(f.getSort().getRhs())));
			for (int i = 0; i < lhs.length; i++) {
				RRnState[] redLhs = Arrays.copyOf(lhs, lhs.length);
				redLhs[i] = red.get(f.getSort().getArgs()[i]);
				rules.add(new RRnRule(fs, redLhs, red.get(f.getSort().getRhs())));
			}
		}
		int[] nextId = {2 * sorts.size()};
		for (Rule rule : trs.getRules()) {
			Term lhs = rule.getLhs();
			if (lhs.isVariable()) {
				// Every term of the rule's sort is reducible.
				Sort sort = rule.getRhs().getSort();
				for (FunSymbol f : signature.getFuns())
					if (f.getSort().getRhs().equals(sort))
						rules.add(new RRnRule(new FunSymbol[] {f}, getArgStates(f, any), red.get(sort)));
			} else {
				addTermRules((FunTerm) lhs, red.get(lhs.getSort()), any, nextId, rules);
			}
		}
		RRnAutomaton a = new RRnAutomaton(rules, 1);
		a.complement(signature);
		return a;
	}

	/**
	 * Returns a one-track automaton of the ground instances of a linear term; a variable stands
	 * for any term of the sort of its position. The states reading any term of a sort have the
	 * ids 0, 1, ... (one per basic sort of the signature); each non-variable position of the term
	 * gets a state of its own with the following ids, and only the root's state is final. For a
	 * variable alone, the automaton accepts every term, and the sort states are final.
	 * @param term the linear term
	 * @param signature the signature
	 * @return the one-track automaton
	 */
	public static RRnAutomaton getTermAutomaton(Term term, Signature signature) {
		Set<Sort> sorts = signature.getBasicSorts();
		Map<Sort, RRnState> any = getStatesForSorts(sorts, 0, term.isVariable());
		Set<RRnRule> rules = new HashSet<RRnRule>();
		for (FunSymbol f : signature.getFuns())
			rules.add(new RRnRule(new FunSymbol[] {f}, getArgStates(f, any), any.get(f.getSort().getRhs())));
		if (!term.isVariable())
			addTermRules((FunTerm) term, new RRnState(sorts.size(), true), any, new int[] {sorts.size() + 1}, rules);
		return new RRnAutomaton(rules, 1);
	}

	/**
	 * Adds one-track rules that read the instances of a linear term into the given state: every
	 * proper non-variable subterm gets a fresh non-final state, every variable the state of its
	 * position's sort.
	 * @param term the term
	 * @param r the state of the term's root
	 * @param any a state per sort that reads every term of that sort
	 * @param nextId the next free id, counted up
	 * @param rules the set to which the rules are added
	 */
	private static void addTermRules(FunTerm term, RRnState r, Map<Sort, RRnState> any, int[] nextId,
			Set<RRnRule> rules) {
		Term[] args = term.getArgs();
		RRnState[] lhs = getArgStates(term.getF(), any);
		for (int i = 0; i < args.length; i++) {
			if (!args[i].isVariable()) {
				lhs[i] = new RRnState(nextId[0]++, false);
				addTermRules((FunTerm) args[i], lhs[i], any, nextId, rules);
			}
		}
		rules.add(new RRnRule(new FunSymbol[] {term.getF()}, lhs, r));
	}
}
