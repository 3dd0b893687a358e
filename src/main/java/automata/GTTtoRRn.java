package automata;

import funs.Bottom;
import funs.FunSymbol;
import funs.Signature;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.Pair;
import main.Utils;

import sorts.Sort;

/**
 * Builds two-track automata of rewrite relations from a GTT; track 0 reads the left term. Pair
 * states (p, q), p a state of A or bottom and q one of B or bottom, read the parts of the tuple
 * below a rewritten position; a pair (q, q) with q an interface state closes a rewritten
 * position. Context states, one per sort, read the same symbol on both tracks.
 */
public class GTTtoRRn {

	/** the GTT, epsilon-free between the constructions */
	private final GTT gtt;

	/** the basic sorts of the signature */
	private final Set<Sort> sorts;

	/** the next free state id; ids are unique among all automata built here */
	private int nextId = 0;

	/**
	 * Creates the builder; the GTT is changed by the constructions (closures), so it must not be
	 * used elsewhere.
	 * @param gtt the GTT of the trs, which may still have epsilon rules
	 * @param sorts the basic sorts of the signature
	 */
	public GTTtoRRn(GTT gtt, Set<Sort> sorts) {
		this.gtt = gtt;
		this.sorts = sorts;
		gtt.eliminateEpsilonRules();
	}

	/**
	 * Returns the automaton of ->e, a step at the root.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonREps(Signature signature) throws InterruptedException {
		Set<RRnRule> rules = new HashSet<RRnRule>();
		// The final states are used at the root only, so that rEpsToRBEps can make them non-final.
		addCopies(addPairRules(rules), newStates(true), rules);
		return trimmed(rules);
	}

	/**
	 * Returns the automaton of ->be, a step below the root: the final states of the ->e automaton
	 * made non-final, under a context of at least one level that reads identity everywhere else.
	 * @param aREps the automaton of ->e, whose final states occur in no lhs; it is changed
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton rEpsToRBEps(RRnAutomaton aREps, Signature signature) throws InterruptedException {
		int offset = aREps.getMaxState() + 1;
		nextId = Math.max(nextId, 2 * offset);
		aREps.replaceRhsState(offset);
		Map<RRnState, Sort> holes = new HashMap<RRnState, Sort>();
		for (RRnRule rule : aREps.getTransitions())
			if (rule.getR().getId() >= offset)
				holes.put(rule.getR(), sortOf(rule));
		Map<Sort, RRnState> id = newStates(false);
		Map<Sort, RRnState> below = newStates(true);
		for (Sort sort : sorts)
			holes.put(below.get(sort), sort);
		Set<RRnRule> rules = new HashSet<RRnRule>(aREps.getTransitions());
		addIdentityRules(signature, id, rules);
		addOneHoleRules(signature, id, holes, below, rules);
		return trimmed(rules);
	}

	/**
	 * Returns the automaton of ->, one step: one closed pair under an identity context.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonR(Signature signature) throws InterruptedException {
		Set<RRnRule> rules = new HashSet<RRnRule>();
		Set<RRnRule> closing = addPairRules(rules);
		Map<Sort, RRnState> id = newStates(false);
		Map<Sort, RRnState> step = newStates(true);
		addCopies(closing, step, rules);
		addIdentityRules(signature, id, rules);
		Map<RRnState, Sort> holes = new HashMap<RRnState, Sort>();
		for (Sort sort : sorts)
			holes.put(step.get(sort), sort);
		addOneHoleRules(signature, id, holes, step, rules);
		return trimmed(rules);
	}

	/**
	 * Returns the automaton of -||->: any number of closed pairs under an identity context; the
	 * identity is included.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonRPar(Signature signature) throws InterruptedException {
		Set<RRnRule> rules = new HashSet<RRnRule>();
		Set<RRnRule> closing = addPairRules(rules);
		Map<Sort, RRnState> par = newStates(true);
		addCopies(closing, par, rules);
		addIdentityRules(signature, par, rules);
		return trimmed(rules);
	}

	/**
	 * Returns the automaton of ->*: the -||-> automaton of the transitive closure of the GTT.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonRStar(Signature signature) throws InterruptedException {
		gtt.buildTransitiveClosure();
		return getAutomatonRPar(signature);
	}

	/**
	 * Returns the automaton of ->+: -> composed with ->*.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonRPlus(Signature signature) throws InterruptedException {
		RRnAutomaton step = getAutomatonR(signature);
		return compose(step, getAutomatonRStar(signature), signature);
	}

	/**
	 * Returns the automaton of (->e)+: the ->e automaton of the GTT closed under root steps.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonREpsPlus(Signature signature) throws InterruptedException {
		gtt.buildTransitiveClosureEps();
		return getAutomatonREps(signature);
	}

	/**
	 * Returns the automaton of (->be)+: the same symbol at the root on both tracks, every
	 * argument pair in ->*, at least one in ->+.
	 * @param signature the signature
	 * @return the two-track automaton
	 * @throws InterruptedException if the computation was interrupted
	 */
	public RRnAutomaton getAutomatonRBEpsPlus(Signature signature) throws InterruptedException {
		RRnAutomaton step = getAutomatonR(signature);
		RRnAutomaton star = getAutomatonRStar(signature);
		RRnAutomaton plus = compose(step, star.clone(), signature);
		Set<RRnRule> rules = new HashSet<RRnRule>();
		Map<Sort, RRnState> starArg = newStates(false);
		Map<Sort, RRnState> plusArg = newStates(false);
		addRenamed(star, starArg, rules);
		addRenamed(plus, plusArg, rules);
		Map<RRnState, Sort> holes = new HashMap<RRnState, Sort>();
		for (Sort sort : sorts)
			holes.put(plusArg.get(sort), sort);
		addOneHoleRules(signature, starArg, holes, newStates(true), rules);
		return trimmed(rules);
	}

	/**
	 * Adds the rules of the pair states that lie below the closed pairs (q, q), q interface.
	 * @param rules the set to which the rules are added
	 * @return the rules into the closed pairs
	 * @throws InterruptedException if the computation was interrupted
	 */
	private Set<RRnRule> addPairRules(Set<RRnRule> rules) throws InterruptedException {
		Map<Pair<State, State>, RRnState> pairs = new HashMap<Pair<State, State>, RRnState>();
		Deque<Pair<State, State>> todo = new ArrayDeque<Pair<State, State>>();
		Set<RRnRule> closing = new HashSet<RRnRule>();
		for (State q : gtt.getInterfaceStates())
			getPairState(new Pair<State, State>(q, q), pairs, todo);
		while (!todo.isEmpty()) {
			AutomataUtils.checkInterrupted();
			Pair<State, State> pair = todo.poll();
			RRnState r = pairs.get(pair);
			for (RRule ruleA : getRules(gtt.getA(), pair.getFirst())) {
				for (RRule ruleB : getRules(gtt.getB(), pair.getSecond())) {
					FunSymbol[] fs = {ruleA == null ? Bottom.getBottom() : ruleA.getFuns(),
							ruleB == null ? Bottom.getBottom() : ruleB.getFuns()};
					RRnState[] lhs = new RRnState[Utils.getMaxArity(fs)];
					for (int i = 0; i < lhs.length; i++)
						lhs[i] = getPairState(new Pair<State, State>(child(ruleA, i), child(ruleB, i)), pairs, todo);
					RRnRule rule = new RRnRule(fs, lhs, r);
					rules.add(rule);
					if (pair.getFirst() != null && pair.getFirst().equals(pair.getSecond())
							&& gtt.getInterfaceStates().contains(pair.getFirst()))
						closing.add(rule);
				}
			}
		}
		return closing;
	}

	/**
	 * Returns the state of a pair, creating it (and queueing the pair) if it is new.
	 */
	private RRnState getPairState(Pair<State, State> pair, Map<Pair<State, State>, RRnState> pairs,
			Deque<Pair<State, State>> todo) {
		RRnState state = pairs.get(pair);
		if (state == null) {
			state = new RRnState(nextId++, false);
			pairs.put(pair, state);
			todo.add(pair);
		}
		return state;
	}

	/**
	 * Returns the rules into q, or only null (standing for bottom) when q is null.
	 */
	private static Set<RRule> getRules(IAutomaton automaton, State q) {
		return q == null ? Collections.singleton(null) : automaton.getUsableRules(q);
	}

	/**
	 * Returns the i-th argument state of the rule, null if the rule is null or has fewer arguments.
	 */
	private static State child(RRule rule, int i) {
		return rule == null || i >= rule.getLhsStates().length ? null : rule.getLhsStates()[i];
	}

	/**
	 * Returns one new state per sort.
	 */
	private Map<Sort, RRnState> newStates(boolean isFinal) {
		Map<Sort, RRnState> states = AutomataUtils.getStatesForSorts(sorts, nextId, isFinal);
		nextId += sorts.size();
		return states;
	}

	/**
	 * Returns the sort of the first non-bottom symbol of a rule.
	 */
	private static Sort sortOf(RRnRule rule) {
		for (FunSymbol f : rule.getFunSymbols())
			if (!f.isBottom())
				return f.getSort().getRhs();
		throw new RuntimeException("Rule without a symbol: " + rule);
	}

	/**
	 * Adds a copy of each given rule that goes into the target state of the rule's sort.
	 */
	private static void addCopies(Set<RRnRule> from, Map<Sort, RRnState> target, Set<RRnRule> rules) {
		for (RRnRule rule : from)
			rules.add(new RRnRule(rule.getFunSymbols(), rule.getLhsStates(), target.get(sortOf(rule))));
	}

	/**
	 * Adds the rules [f,f](states of the argument sorts) -> state of the result sort.
	 */
	private static void addIdentityRules(Signature signature, Map<Sort, RRnState> states, Set<RRnRule> rules) {
		for (FunSymbol f : signature.getFuns())
			rules.add(new RRnRule(new FunSymbol[] {f, f}, AutomataUtils.getArgStates(f, states),
					states.get(f.getSort().getRhs())));
	}

	/**
	 * Adds the rules [f,f](ctx, .., hole, .., ctx) -> target, with one argument read by a hole
	 * state of the argument's sort and the others by the context states.
	 */
	private static void addOneHoleRules(Signature signature, Map<Sort, RRnState> ctx, Map<RRnState, Sort> holes,
			Map<Sort, RRnState> target, Set<RRnRule> rules) {
		for (FunSymbol f : signature.getFuns()) {
			FunSymbol[] fs = {f, f};
			RRnState[] ctxStates = AutomataUtils.getArgStates(f, ctx);
			for (int i = 0; i < ctxStates.length; i++) {
				for (Map.Entry<RRnState, Sort> hole : holes.entrySet()) {
					if (hole.getValue().equals(f.getSort().getArgs()[i])) {
						RRnState[] lhs = Arrays.copyOf(ctxStates, ctxStates.length);
						lhs[i] = hole.getKey();
						rules.add(new RRnRule(fs, lhs, target.get(f.getSort().getRhs())));
					}
				}
			}
		}
	}

	/**
	 * Adds the rules of an automaton with every state renamed to a new non-final state; each rule
	 * without bottom into a final state is also copied into the hub state of its sort.
	 */
	private void addRenamed(RRnAutomaton a, Map<Sort, RRnState> hub, Set<RRnRule> rules) {
		Map<RRnState, RRnState> map = new HashMap<RRnState, RRnState>();
		for (RRnState state : a.getStates())
			map.put(state, new RRnState(nextId++, false));
		for (RRnRule rule : a.getTransitions()) {
			RRnRule renamed = rule.getRenamed(map);
			rules.add(renamed);
			if (rule.getR().isFinal() && Arrays.stream(rule.getFunSymbols()).noneMatch(FunSymbol::isBottom))
				rules.add(new RRnRule(rule.getFunSymbols(), renamed.getLhsStates(), hub.get(sortOf(rule))));
		}
	}

	/**
	 * Composes two relations: cylindrifies both to three tracks, intersects and projects the
	 * middle track away. Both automata are changed.
	 */
	private static RRnAutomaton compose(RRnAutomaton first, RRnAutomaton second, Signature signature)
			throws InterruptedException {
		first.cylindrify(2, signature);
		second.cylindrify(0, signature);
		first.intersect(second, signature.onlyConstants());
		first.project(new int[] {0, 2}, signature);
		return first;
	}

	/**
	 * Returns the two-track automaton of the rules, without the rules it does not need.
	 */
	private static RRnAutomaton trimmed(Set<RRnRule> rules) throws InterruptedException {
		RRnAutomaton a = new RRnAutomaton(rules, 2);
		a.simplifyNeeded();
		return a;
	}
}
