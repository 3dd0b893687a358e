package automata;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import main.Pair;
import main.Printing;

/**
 * Two automata, a for left hand sides and b for right hand sides, linked through the states they
 * share (interfaceStates).
 */
public class GTT
{
	/** automaton recognizing left sides of rules of R */
	private final IAutomaton a;
	/** automaton recognizing right hand sides of rules of R */
	private final IAutomaton b;
	
	/** states occurring in both automata*/
	private final Set<State> interfaceStates;
	
	/**
	 * Creates a new GTT.
	 * @param a the automaton recognizing the left hand sides of rules of the trs
	 * @param b the automaton recognizing the right hand sides of rules of the trs
	 * @param interfaceStates the states occurring in both automata
	 */
	public GTT(IAutomaton a, IAutomaton b, Set<State> interfaceStates)
	{
		this.a = a;
		this.b = b;
		this.interfaceStates = interfaceStates;
	}
	
	/**
	 * Creates a new GTT and computes its interface states.
	 * @param a the automaton recognizing the left hand sides of rules of the trs
	 * @param b the automaton recognizing the right hand sides of rules of the trs
	 */
	public GTT(IAutomaton a, IAutomaton b)
	{
		this.a = a;
		this.b = b;
		interfaceStates = new HashSet<State>();
		
		computeInterfaceStates();
	}
	
	/**
	 * Computes the interface states and stores them
	 */
	private void computeInterfaceStates()
	{
		Set<State> statesA = a.getStates();
		Set<State> statesB = b.getStates();
		
		// The interface states are the states that occur in both a and b.
		for (State state : statesB) {
			if (statesA.contains(state))
				interfaceStates.add(state);
		}
	}
	
	/**
	 * Eliminates epsilon rules from the automata without
	 * changing the (recognized) transitive closure
	 */
	public void eliminateEpsilonRules()
	{
		a.eliminateEpsilonRules();
		b.eliminateEpsilonRules();
	}
	
	/**
	 * Builds the transitive closure of the GTT and stores it
	 * in non-epsilon rules
	 */
	public void buildTransitiveClosure() throws InterruptedException
	{
		// get all states
		Set<State> statesA = a.getStates();
		Set<State> statesB = b.getStates();
		
		// state pairs which are not yet known to have a common
		// element in their languages or to have an empty
		// intersection of their languages
		Set<Pair<State, State>> statePairs = new HashSet<Pair<State, State>>();
		// Pairs come from A x interface and interface x B. addStatePairs drops pairs whose two
		// states are equal.
		addStatePairs(statesA, interfaceStates, statePairs);
		addStatePairs(interfaceStates, statesB, statePairs);
		
		// contains already computed information on the languages
		// of state pairs
		Track track = new Track();
		
		// compute until we stop, because no new epsilon rule is added
		boolean newEpsilons;
		// This repeats to a fixed point. Each pass may add epsilon rules that let further pairs
		// intersect, so it stops only when a pass adds no rule or no open pair is left.
		do {
			newEpsilons = computeNewEpsilons(statePairs, track);
			
		} while (!statePairs.isEmpty() && newEpsilons);
		
		// remove epsilon rules
		eliminateEpsilonRules();
	}
	
	/**
	 * Adds a few epsilon rules to make sure that the transitive
	 * closure can be correctly computed. Important: the problem
	 * is that it is possible that a---R-->b and c---R-->d, but
	 * the epsilon rules created due to a---R-->b are needed to
	 * show c---R-->d.
	 */
	public void buildTransitiveClosureEps() throws InterruptedException
	{
		// state pairs which are not yet known to have a common
		// element in their languages or to have an empty
		// intersection of their languages
		Set<Pair<State, State>> statePairs = new HashSet<Pair<State, State>>();
		// Only interface x interface pairs are checked here.
		addStatePairs(interfaceStates, interfaceStates, statePairs);
		
		// contains already computed information on the languages
		// of state pairs
		Track track = new Track();
		
		// compute until we stop, because no new epsilon rule is added
		boolean newEpsilons;
		do {
			newEpsilons = computeNewEpsilons(statePairs, track);
			
		} while (!statePairs.isEmpty() && newEpsilons);
		
		// remove epsilon rules
		eliminateEpsilonRules();
	}
	
	/**
	 * Creates every pair of existing states statesA x statesB
	 * and saves it in statePairs. Excludes such pairs alpha x beta
	 * with alpha=beta
	 */
	private void addStatePairs(Set<State> statesA, Set<State> statesB,
			Set<Pair<State, State>> statePairs)
	{
		for (State alpha : statesA) {
			for (State beta : statesB) {
				Pair<State, State> statePair = new Pair<State, State>(alpha, beta);
				// Pairs with alpha equal to beta are never checked and never get an epsilon rule.
				if (!alpha.equals(beta))
					statePairs.add(statePair);
			}
		}
	}
	
	/**
	 * Computes for each state pair alpha x beta in statePairs whether its languages
	 * have a non-empty intersection in both automata.
	 * @return true iff any new epsilon rule was added to the automata
	 */
	private boolean computeNewEpsilons(Set<Pair<State, State>> statePairs,
			Track track) throws InterruptedException
	{
		Iterator<Pair<State, State>> it = statePairs.iterator();
		boolean newEpsilons = false;
		
		while (it.hasNext()) {
			// The check runs once per pair, so a long fixed-point computation can be interrupted
			// between pairs.
			AutomataUtils.checkInterrupted();
			// filter out status information which can no more be needed
			track.filterCommon();
			
			// get alpha x beta
			Pair<State, State> statePair = it.next();
			State alpha = statePair.getFirst();
			State beta = statePair.getSecond();
			
			// get subautomata
			IAutomaton aAlpha = a.getSubAutomaton(alpha);
			IAutomaton aBeta = b.getSubAutomaton(beta);
			
			// An epsilon rule is added only on the side whose target state is an interface state:
			// beta -> alpha in A, alpha -> beta in B. A pair is removed once it intersects. Pairs
			// without a common term stay for the next pass.
			if (haveNonEmptyIntersectionLanguage(aAlpha, aBeta, alpha, beta, track)) {
				// Hurray, a new epsilon rule!
				if (interfaceStates.contains(beta)) {
					a.addEpsilonRule(new ERule(beta, alpha));
					newEpsilons = true;
				}
				if (interfaceStates.contains(alpha)) {
					b.addEpsilonRule(new ERule(alpha, beta));
					newEpsilons = true;
				}
				
				// Since this state pair has a non-empty intersection
				// we remove it
				it.remove();
			}
		}
		return newEpsilons;
	}
	
	/**
	 * Checks whether the languages of alpha and beta have a non-empty
	 * intersection. Records the visited pairs and their results in track.
	 * @return true iff the languages have a non-empty intersection
	 */
	private boolean haveNonEmptyIntersectionLanguage(IAutomaton aAlpha, IAutomaton aBeta,
			State alpha, State beta, Track track)
	{
		// if the intersection language is empty
		// false is returned
		
		// for each status we have to do something different
		Track.Status status = track.getStatus(alpha, beta);
		
		switch (status)
		{
		case NEW: // we need to compute, because nothing is known for this pair
			// remember that we visited this state
			track.addStatePair(alpha, beta);
			
			// get the alpha_i for every i and beta_i for every i as we do
			// depth-first search
			Set<RRule> usableAlpha = aAlpha.getUsableRules(alpha);
			Set<RRule> usableBeta = aBeta.getUsableRules(beta);
			
			// check every possibility
			for (RRule ruleAlpha : usableAlpha) {
				for (RRule ruleBeta : usableBeta) {
					// check whether both rules build on the same function
					// as only then it is possible that the languages of
					// alpha and beta have a common term
					boolean common = true;
					// The argument loop indexes both lhs arrays by the length of ruleAlpha's
					// array. This relies on equal funs giving equal arity.
					if (ruleAlpha.getFuns().equals(ruleBeta.getFuns())) {
						for (int i = 0; i < ruleAlpha.getLhsStates().length; i++) {
							State alpha_i = ruleAlpha.getLhsStates()[i];
							State beta_i = ruleBeta.getLhsStates()[i];
							
							if (!haveNonEmptyIntersectionLanguage(
									aAlpha, aBeta,
									alpha_i, beta_i, track)) {
								common = false;
								break;
							}
						}
						if (common) {
							// we found a common term
							
							track.setCommon(alpha, beta);
							return true;
						}
					}
				}
			}
			// we did not find a common term
			track.setNoCommon(alpha, beta);
			
			return false;
			
		case VISITED: // we will not find a common term when visiting this pair again
					// as we are doing a depth-first search
			return false;
			
		case COMMON: // whatever we want to know, it has a non-empty intersection
						// as there is already a common term
			return true;
			
		case NO_COMMON: // whatever we want to know, it has an empty intersection
						// as we already showed that every reachable state
						// has an empty intersection
			return false;
		}
		// This is reached only for a status not listed in the switch.
		return false;
	}
	
	/**
	 * Returns the automaton recognizing the left hand sides of rules.
	 * @return the automaton A
	 */
	public IAutomaton getA()
	{
		return a;
	}
	
	/**
	 * Returns the automaton recognizing the right hand sides of rules.
	 * @return the automaton B
	 */
	public IAutomaton getB()
	{
		return b;
	}
	
	/**
	 * Returns the interface states
	 * @return the interface states
	 */
	public Set<State> getInterfaceStates()
	{
		return interfaceStates;
	}
	
	/**
	 * Returns a string representation of the GTT
	 * @return a string representation of the GTT
	 */
	@Override
	public String toString()
	{
		switch (Printing.getStyle()) {
		case PURE:
			return "";
			
		case MEDIUM:
			return "size A:\n" + a.size() + "\nsize B:\n" + b.size() + "\n";
			
		default:
			return "Automaton A:\n"
					+ a + "\n"
					+ "Automaton B:\n"
					+ b;
		}
	}
	
	/**
	 * Returns a deep copy of this object
	 * @return a deep copy of this object
	 */
	@Override
	protected GTT clone()
	{
		// The automata are cloned and the interface set is copied, but the State objects in it are
		// shared with the original.
		IAutomaton aCopy = a.clone();
		IAutomaton bCopy = b.clone();
		Set<State> statesCopy = new HashSet<State>();
		statesCopy.addAll(interfaceStates);
		
		return new GTT(aCopy, bCopy, statesCopy);
	}
}
