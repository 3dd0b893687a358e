package automata;

import java.util.Set;

/**
 * A tree automaton over single terms, as the two sides of a {@link GTT}.
 */
public interface IAutomaton {

	Set<State> getStates();

	/**
	 * @return the rules that end in q directly or through epsilon rules, as rules into q
	 */
	Set<RRule> getUsableRules(State q);

	/**
	 * @return the part of the automaton that runs into q can use
	 */
	IAutomaton getSubAutomaton(State q);

	void addEpsilonRule(ERule rule);

	/**
	 * Removes the epsilon rules; every state keeps its language.
	 */
	void eliminateEpsilonRules();

	int size();

	/**
	 * @return a copy to which rules can be added without changing this automaton
	 */
	IAutomaton clone();

	@Override
	String toString();
}
