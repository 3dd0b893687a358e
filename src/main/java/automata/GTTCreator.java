package automata;

import funs.FunSymbol;
import funs.Signature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sorts.Sort;

import trss.FunTerm;
import trss.Rule;
import trss.TRS;
import trss.Term;

/**
 * Builds the GTT of a linear, variable-separated TRS. The i-th rule l -> r gets the interface
 * state with id i, in which A recognizes the instances of l and B those of r. The other states
 * are numbered on from the number of rules, so the ids of A and B together are dense from 0.
 */
public class GTTCreator {

	/** the signature of the TRS */
	private Signature signature;
	/** the id of the next new state */
	private int nextId;

	/**
	 * Creates the GTT that relates s to t iff s rewrites to t in parallel (identity included).
	 * @param trs the TRS
	 * @param signature the signature of the TRS
	 * @return the GTT of the TRS
	 * @throws InterruptedException never: the construction is linear in the size of the TRS
	 */
	public GTT createGTT(TRS trs, Signature signature) throws InterruptedException {
		this.signature = signature;
		List<Rule> rules = trs.getRules();
		nextId = rules.size();
		Side a = new Side();
		Side b = new Side();
		Set<State> interfaceStates = new HashSet<State>();
		for (int i = 0; i < rules.size(); i++) {
			Rule rule = rules.get(i);
			State q = new State(i);
			interfaceStates.add(q);
			a.addRoot(rule.getLhs(), rule.getSort(), q);
			b.addRoot(rule.getRhs(), rule.getSort(), q);
		}
		return new GTT(a.automaton, b.automaton, interfaceStates);
	}

	/**
	 * One automaton of the GTT with its states for subterms and for arbitrary terms of a sort.
	 */
	private class Side {

		private final TreeAutomaton automaton = new TreeAutomaton();
		/** the states of the proper subterms, shared by equal subterms */
		private final Map<Term, State> termStates = new HashMap<Term, State>();
		/** the states accepting every term of a sort, made at the first variable */
		private final Map<Sort, State> anyStates = new HashMap<Sort, State>();

		/**
		 * Lets the instances of the term reach the interface state q.
		 * @param term a side of a rule
		 * @param sort the sort of the rule
		 * @param q the interface state of the rule
		 */
		void addRoot(Term term, Sort sort, State q) {
			if (term.isVariable())
				automaton.addEpsilonRule(new ERule(getAnyState(sort), q));
			else
				addRule((FunTerm) term, q);
		}

		/**
		 * Adds the rule f(q1..qk) -> q for the term f(t1..tk), with qi the state of ti.
		 */
		private void addRule(FunTerm term, State q) {
			Term[] args = term.getArgs();
			Sort[] argSorts = term.getArgSorts();
			State[] lhs = new State[args.length];
			for (int i = 0; i < args.length; i++)
				lhs[i] = getState(args[i], argSorts[i]);
			automaton.addRule(new RRule(term.getF(), lhs, q));
		}

		/**
		 * Returns the state of a proper subterm, made with its rules at first use.
		 * @param term the subterm
		 * @param sort the argument sort of its position
		 * @return the state that the instances of the term reach
		 */
		private State getState(Term term, Sort sort) {
			if (term.isVariable())
				return getAnyState(sort);
			State state = termStates.get(term);
			if (state == null) {
				state = new State(nextId++);
				termStates.put(term, state);
				addRule((FunTerm) term, state);
			}
			return state;
		}

		/**
		 * Returns the state that accepts every term of the sort. The first call makes one such
		 * state per sort of the signature, with the rule f(any_s1..any_sk) -> any_s for every
		 * symbol f with argument sorts s1..sk and result sort s.
		 * @param sort the sort
		 * @return the state accepting every term of the sort
		 */
		private State getAnyState(Sort sort) {
			if (anyStates.isEmpty()) {
				for (Sort s : signature.getBasicSorts())
					anyStates.put(s, new State(nextId++));
				for (FunSymbol f : signature.getFuns()) {
					Sort[] argSorts = f.getSort().getArgs();
					State[] lhs = new State[argSorts.length];
					for (int i = 0; i < argSorts.length; i++)
						lhs[i] = anyStates.get(argSorts[i]);
					automaton.addRule(new RRule(f, lhs, anyStates.get(f.getSort().getRhs())));
				}
			}
			return anyStates.get(sort);
		}
	}
}
