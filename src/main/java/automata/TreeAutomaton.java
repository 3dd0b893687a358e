package automata;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A tree automaton over single terms with rules f(q1..qk) -> q and epsilon rules p -> q, as the
 * two sides of a {@link GTT}. Rules and epsilon rules are indexed by their target state. The sets
 * of rules into one state are never changed once stored: a new rule replaces the set by a larger
 * copy, so clones and sub-automata share these sets. Usable rules and sub-automata are cached
 * until a new rule changes them.
 */
public class TreeAutomaton implements IAutomaton
{
	/** the states of the rules and epsilon rules */
	private final Set<State> states;
	/** the rules, by target state (unmodifiable sets) */
	private final Map<State, Set<RRule>> rules;
	/** the source states of the epsilon rules, by target state (unmodifiable sets) */
	private final Map<State, Set<State>> epsilonSources;
	/** number of rules and epsilon rules */
	private int size;
	
	/** cached results of getUsableRules */
	private final Map<State, Set<RRule>> usableRules = new HashMap<State, Set<RRule>>();
	/** cached results of getSubAutomaton */
	private final Map<State, TreeAutomaton> subAutomata = new HashMap<State, TreeAutomaton>();
	
	/**
	 * Creates an automaton without states and rules.
	 */
	public TreeAutomaton()
	{
		states = new LinkedHashSet<State>();
		rules = new LinkedHashMap<State, Set<RRule>>();
		epsilonSources = new LinkedHashMap<State, Set<State>>();
		size = 0;
	}
	
	/**
	 * Adds a rule f(q1..qk) -> q.
	 * @param rule the rule
	 */
	public void addRule(RRule rule)
	{
		if (add(rules, rule.getR(), rule)) {
			states.add(rule.getR());
			Collections.addAll(states, rule.getLhsStates());
			clearCaches(rule.getR());
		}
	}
	
	@Override
	public void addEpsilonRule(ERule rule)
	{
		if (add(epsilonSources, rule.getTo(), rule.getFrom())) {
			states.add(rule.getFrom());
			states.add(rule.getTo());
			clearCaches(rule.getTo());
		}
	}
	
	/**
	 * Replaces the set of the target by a copy holding the element too, unless the set holds it.
	 * @param map the rules or epsilon rules
	 * @param target the target state
	 * @param element the rule or source state
	 * @return <tt>true</tt> if the element was new
	 */
	private <T> boolean add(Map<State, Set<T>> map, State target, T element)
	{
		Set<T> old = map.getOrDefault(target, Collections.emptySet());
		if (old.contains(element))
			return false;
		Set<T> set = new LinkedHashSet<T>(old);
		set.add(element);
		map.put(target, Collections.unmodifiableSet(set));
		size++;
		return true;
	}
	
	/**
	 * Forgets the cached results that a new rule into the given state may change: the usable
	 * rules and the sub-automata holding that state.
	 * @param target the target state of the new rule
	 */
	private void clearCaches(State target)
	{
		usableRules.clear();
		subAutomata.values().removeIf(sub -> sub.states.contains(target));
	}
	
	/**
	 * Returns the states. The set must not be changed.
	 * @return the states of the rules and epsilon rules
	 */
	@Override
	public Set<State> getStates()
	{
		return states;
	}
	
	/**
	 * Returns the rules f(q1..qk) -> p with p = q or p reaching q through epsilon rules, each
	 * as the rule f(q1..qk) -> q.
	 * @param q the state
	 * @return the usable rules of q (unmodifiable)
	 */
	@Override
	public Set<RRule> getUsableRules(State q)
	{
		if (!epsilonSources.containsKey(q))
			return rules.getOrDefault(q, Collections.emptySet());
		Set<RRule> usable = usableRules.get(q);
		if (usable == null) {
			usable = new LinkedHashSet<RRule>();
			for (State p : getEpsilonSources(q))
				for (RRule rule : rules.getOrDefault(p, Collections.emptySet()))
					usable.add(p.equals(q) ? rule : new RRule(rule.getFuns(), rule.getLhsStates(), q));
			usable = Collections.unmodifiableSet(usable);
			usableRules.put(q, usable);
		}
		return usable;
	}
	
	/**
	 * Returns the states that reach q through epsilon rules, q included.
	 * @param q the state
	 * @return the states that reach q through epsilon rules
	 */
	private Set<State> getEpsilonSources(State q)
	{
		Set<State> sources = new LinkedHashSet<State>();
		Deque<State> todo = new ArrayDeque<State>();
		sources.add(q);
		todo.push(q);
		while (!todo.isEmpty())
			for (State p : epsilonSources.getOrDefault(todo.pop(), Collections.emptySet()))
				if (sources.add(p))
					todo.push(p);
		return sources;
	}
	
	/**
	 * Returns the automaton of the rules and epsilon rules into q and into every state that
	 * these rules read, recursively. Every state of it keeps its language. The result must not be
	 * changed.
	 * @param q the state
	 * @return the part of this automaton that runs into q can use
	 */
	@Override
	public TreeAutomaton getSubAutomaton(State q)
	{
		TreeAutomaton sub = subAutomata.get(q);
		if (sub == null) {
			sub = new TreeAutomaton();
			Deque<State> todo = new ArrayDeque<State>();
			sub.states.add(q);
			todo.push(q);
			while (!todo.isEmpty()) {
				State p = todo.pop();
				Set<RRule> rulesInto = rules.get(p);
				if (rulesInto != null) {
					sub.rules.put(p, rulesInto);
					sub.size += rulesInto.size();
					for (RRule rule : rulesInto)
						for (State arg : rule.getLhsStates())
							if (sub.states.add(arg))
								todo.push(arg);
				}
				Set<State> sources = epsilonSources.get(p);
				if (sources != null) {
					sub.epsilonSources.put(p, sources);
					sub.size += sources.size();
					for (State from : sources)
						if (sub.states.add(from))
							todo.push(from);
				}
			}
			subAutomata.put(q, sub);
		}
		return sub;
	}
	
	/**
	 * Replaces the rules into each state by its usable rules and drops the epsilon rules.
	 */
	@Override
	public void eliminateEpsilonRules()
	{
		if (epsilonSources.isEmpty())
			return;
		Map<State, Set<RRule>> newRules = new LinkedHashMap<State, Set<RRule>>();
		for (State q : states)
			newRules.put(q, getUsableRules(q));
		rules.clear();
		epsilonSources.clear();
		size = 0;
		for (Map.Entry<State, Set<RRule>> entry : newRules.entrySet())
			if (!entry.getValue().isEmpty()) {
				rules.put(entry.getKey(), entry.getValue());
				size += entry.getValue().size();
			}
		usableRules.clear();
		subAutomata.clear();
	}
	
	/**
	 * Returns the number of rules and epsilon rules.
	 * @return the number of rules and epsilon rules
	 */
	@Override
	public int size()
	{
		return size;
	}
	
	/**
	 * Returns a copy to which rules can be added without changing this automaton. The states,
	 * rules and unmodifiable sets of rules are shared.
	 * @return a copy of this automaton
	 */
	@Override
	public TreeAutomaton clone()
	{
		TreeAutomaton copy = new TreeAutomaton();
		copy.states.addAll(states);
		copy.rules.putAll(rules);
		copy.epsilonSources.putAll(epsilonSources);
		copy.size = size;
		return copy;
	}
	
	/**
	 * Returns the rules and then the epsilon rules, one per line.
	 * @return a string representation of the automaton
	 */
	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		for (Set<RRule> rulesInto : rules.values())
			for (RRule rule : rulesInto)
				str.append(rule + "\n");
		for (Map.Entry<State, Set<State>> entry : epsilonSources.entrySet())
			for (State from : entry.getValue())
				str.append(new ERule(from, entry.getKey()) + "\n");
		return str.toString();
	}
}
