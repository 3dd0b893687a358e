/*
 * Implements a tree automaton whose transitions read an n-tuple of function symbols at once, with
 * the bottom symbol filling tracks that have no symbol. It also builds new automata from existing
 * ones: projection, cylindrification, track permutation, intersection, union, determinization and
 * complement, plus emptiness tests and witness search. Each rule maps its lhs states, one per
 * argument up to the largest arity in its tuple, to one rhs state. A run is followed bottom-up
 * from rules without lhs states and accepts when a bottom-free rule reaches a final state. Most
 * operations replace the transitions and states fields in place, and intersect and union can also
 * change or share the other automaton's sets. An empty rule set encodes the constant true or false
 * automaton, depending on a flag.
 */
package automata;

import decision.CombinatoryUtils;

import funs.Bottom;
import funs.FunSymbol;
import funs.Signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import main.Pair;
import main.Printing;
import main.Utils;

import sorts.Sort;

import trss.FunTerm;
import trss.Term;
import trss.WronglyTypedTerm;

public class RRnAutomaton {
	
    /**
     * Handed out by getTransitions without copying, so union, intersect and callers may end up
     * sharing this very set.
     */
    private Set<RRnRule> transitions; 
    private Set<RRnState> states;
    /**
     * Number of tracks: sanityCheck requires every rule's symbol array to have exactly n entries.
     */
    private int n;
    /**
     * Only meaningful while there are no transitions: set, it marks the automaton accepting
     * everything; an empty rule set with this flag unset is the false automaton (see
     * isFalseAutomaton).
     */
    private boolean isTrue;

    /**
     * Uses both sets as given; states must equal the states occurring in the rules, or the sanity
     * assertion fails when assertions are enabled.
     */
    public RRnAutomaton(Set<RRnRule> transitions, Set<RRnState> states, int n) {
        this.transitions = transitions;
        this.states = states;
        this.n = n;
        isTrue = false;
        assert sanityCheck();
    }
    
    /**
     * Derives the state set from the rules, so it matches them by construction.
     */
    public RRnAutomaton(Set<RRnRule> transitions, int n) {
        this.transitions = transitions;
        this.states = new HashSet<RRnState>();
        for (RRnRule transition : transitions) {
        	states.addAll(transition.getStates());
        }
        this.n = n;
        isTrue = false;
        assert sanityCheck();
    }

    /**
     * Builds the constant true or false automaton with no rules or states for n tracks.
     */
    public RRnAutomaton(int n, boolean isTrue) {
        transitions = new HashSet<RRnRule>();
        states = new HashSet<RRnState>();
        this.n = n;
        this.isTrue = isTrue;
        assert sanityCheck();
    }

    /**
     * Adds the rules and their states but checks neither their symbol count against n nor the
     * sanity invariant.
     */
    public void addTransitions(Set<RRnRule> newRules) {
    	for (RRnRule newRule : newRules) {
    		transitions.add(newRule);
    		states.addAll(newRule.getStates());
    	}
    }

    /**
     * Makes one pass over remaining: every rule whose lhs states are all in reach fires, puts its
     * rhs into reach and is removed, so no rule fires twice across passes. With nonEmpty set, a
     * firing rule with a final rhs and no bottom symbol in any track ends the pass with true.
     */
    private boolean addNewReach(Set<RRnState> reach, Set<RRnRule> remaining,
    		boolean nonEmpty) throws InterruptedException {
    	AutomataUtils.checkInterrupted();
    	RRnState r;
    	Iterator<RRnRule> it = remaining.iterator();
    	int[] poss = new int[0]; //empty: every position is checked for bottom
    	while (it.hasNext()) {
    		RRnRule transition = it.next();
    		// A rule with no lhs states fires on the first pass, because containsAll of an empty
    		// list is true.
    		if (reach.containsAll(Arrays.asList(transition.getLhsStates()))) {
    			r = transition.getR();
	    		if (nonEmpty && r.isFinal()) {
	    			if (!containsBottom(transition.getFunSymbols(), poss)) {
	    				// The accepting rule leaves remaining, but its rhs is not added to reach.
	    				it.remove();
	    				return true;
	    			}
	    		}
    			// A state added here can enable rules met later in the same iteration; the callers
    			// repeat passes until reach stops growing.
    			reach.add(r);
    			it.remove();
    		}
    	}
    	return false;
    }
 
    /**
     * Computes, as a fixpoint of addNewReach, every state some bottom-up run can reach, starting
     * from rules without lhs states.
     */
    public Set<RRnState> getReachableStates() throws InterruptedException {
    	Set<RRnState> reach = new HashSet<RRnState>();
    	Set<RRnRule> remaining = new HashSet<RRnRule>();
    	remaining.addAll(transitions);
    	// This local n counts reached states and shadows the track count field.
    	int n;
    	do {
    		n = reach.size();
    		addNewReach(reach, remaining, false);
    	} while (reach.size() > n);
    	assert sanityCheck();
    	return reach;
    }

    public boolean hasNonEmptyLanguage() throws InterruptedException {
    	/**
		 * returns true if there EXISTS at least one rule with a final RRnState
		 * on the right and no bottom symbol whose LHS states are reached by
		 * the automaton starting from transitions without lhs states
		 * (introduction of states). The automaton accepts nothing if this
		 * rule is not found.
		 */
    	if (isFalseAutomaton()) return false;
    	Set<RRnState> reach = new HashSet<RRnState>();
    	Set<RRnRule> remaining = new HashSet<RRnRule>();
    	remaining.addAll(transitions);
    	int n;
    	do {
    		n = reach.size();
    		if (addNewReach(reach, remaining, true)) return true;
    	} while (reach.size() > n);
    	return false;
    }

    /**
     * Runs the same fixpoint as hasNonEmptyLanguage; once an accepting bottom-free rule fires, it
     * tries to build a tuple of terms from the fired rules, one term per track, that reaches a
     * final state. It throws WitnessGenerationException if no attempt succeeds before the fixpoint
     * ends.
     */
    public Term[] getWitnesses() throws InterruptedException, WitnessGenerationException {
    	Set<RRnState> reach = new HashSet<RRnState>();
    	Set<RRnRule> remaining = new HashSet<RRnRule>();
    	remaining.addAll(transitions);
    	int nReach;
    	do {
    		nReach = reach.size();
    		if (addNewReach(reach, remaining, true)) {
    			// Only rules that have already fired are used, since their lhs states are known to
    			// be reachable.
    			Set<RRnRule> relevantTrans = transitions.stream()
    					.filter(r -> !remaining.contains(r))
    					.collect(Collectors.toSet());
    			for (RRnRule transition : relevantTrans) {
    				if (transition.getR().isFinal()) {
    					if (Arrays.stream(transition.getFunSymbols())
    							.allMatch(f -> !f.isBottom())) {
	    					try {
								// Each attempt starts with a fresh visited set so that failed
								// searches leave no marks.
								Set<RRnState> visited = new HashSet<RRnState>();
	    						return findTerms(transition.getR(),
		    							visited, relevantTrans);
							} catch (WitnessGenerationException e) {
								//go on and search for others
							}
	    	    		}
					}
    	    	}
    		} 
    	} while (reach.size() > nReach);
    	throw new WitnessGenerationException();
    }

    /**
     * Builds terms for state from a rule that ends in it, recursing into the lhs states. The
     * result has n entries, and tracks whose symbol is bottom stay null. visited holds the state
     * and its ancestors, so a rule whose lhs mentions any of them is never used, which keeps the
     * recursion finite.
     */
    private Term[] findTerms(RRnState state, Set<RRnState> visited,
				Set<RRnRule> relevantTrans) throws WitnessGenerationException {
    	FunSymbol[] fs;
    	RRnState[] lhsStates = null;
    	RRnRule candidate = null;
    	Set<RRnRule> candidates = new HashSet<RRnRule>();
    	visited.add(state);
    	for (RRnRule transition : relevantTrans) {
    		if (transition.getR().equals(state)) {
    			lhsStates = transition.getLhsStates();
    			if (Collections.disjoint(visited, Arrays.asList(lhsStates))) {
    				// visited has size 1 only at the top call, where the rule must be bottom-free
    				// like an accepting rule; deeper rules may carry bottom symbols.
    				if (visited.size() > 1
    					|| Arrays.stream(transition.getFunSymbols())
    							.allMatch(f -> !f.isBottom())) {
    					candidates.add(transition);
    				}
    			}
    		}
		}
    	// Tries candidates with the fewest lhs states first, stopping early on a rule without lhs
    	// states, which keeps witnesses small; a failing candidate is removed and the next is
    	// tried.
    	while (!candidates.isEmpty()) {
    		int minStates = -1;
    		for (RRnRule transition : candidates) {
    			int nStates =  transition.getLhsStates().length;
    			if (minStates == -1 || minStates > nStates) {
    				candidate = transition;
    				minStates = nStates;
    				if (nStates == 0) break;
    			} 
    		}
    		try {
    			fs = candidate.getFunSymbols();
    			lhsStates = candidate.getLhsStates();
    			List<Term[]> argTerms = new LinkedList<Term[]>();
    			// argTerms holds, for each track, an argument array sized by that track's symbol
    			// arity.
    			for (int i = 0; i < n; i++) {
    				argTerms.add(new Term[fs[i].getArity()]);
				}
    			for (int i = 0; i < lhsStates.length; i++) {
    				// Siblings each get their own copy of visited, so one branch's states do not
    				// block another.
    				Set<RRnState> visitedCopy = new HashSet<RRnState>();
    				visitedCopy.addAll(visited);
    				Term[] witnesses = findTerms(lhsStates[i], visitedCopy, relevantTrans);
    				for (int j = 0; j < witnesses.length; j++) {
    					if (witnesses[j] != null) {
    						// The child's j-th term becomes argument i of track j's term, which
    						// requires that symbol to have more than i arguments: for symbols
    						// (f,a), f unary and a nullary, a child tuple [t, null] yields [f(t),
    						// a], while [t, s] fails because a takes no argument.
    						if (argTerms.get(j).length <= i) throw new WitnessGenerationException();
    						argTerms.get(j)[i] = witnesses[j];
    					}
					}
    			}
    			Term[] witnesses = new Term[n];
    			for (int i = 0; i < n; i++) {
    				// Bottom tracks are left null in the result, which is how the parent's loop
    				// above skips them.
    				if (!fs[i].isBottom()) {
    					try {
							witnesses[i] = new FunTerm(fs[i], argTerms.get(i));
						} catch (WronglyTypedTerm e) {
							throw new WitnessGenerationException();
						}
    				}
				}
    			return witnesses;
			} catch (WitnessGenerationException e) {
				//search another for that state
				candidates.remove(candidate);
			}
    	}
    	throw new WitnessGenerationException();
	}

	/**
	 * doubleStates maps final states to the non-final copies created in project. Every rule gets
	 * extra variants in which any chosen subset of lhs positions holding such a state takes the
	 * copy instead, so the copy works as an argument wherever the original did. For lhs [q1,q2]
	 * with both mapped, the variants are [q1,q2], [q1',q2], [q1,q2'] and [q1',q2'].
	 */
	private void eliminateDoubleStates(Map<RRnState, RRnState> doubleStates) {
		if (doubleStates.isEmpty()) return;
		Set<RRnRule> additionalRules = new HashSet<RRnRule>();
		List<RRnState[]> newStatesArrays = new LinkedList<RRnState[]>();
		for (RRnRule transition : transitions) {
			FunSymbol[] fs = transition.getFunSymbols();
			RRnState[] lhsStates = transition.getLhsStates();
			RRnState r = transition.getR();
			newStatesArrays = new LinkedList<RRnState[]>();
			newStatesArrays.add(lhsStates);
			int n = lhsStates.length;
			boolean duplicated = false;
			for (int i = 0; i < n; i++) {
				if (doubleStates.containsKey(lhsStates[i])) {
					RRnState nonFinalR = doubleStates.get(lhsStates[i]);
					int nArrays = newStatesArrays.size();
					for (int j = 0; j < nArrays; j++) {
						// Each mapped position doubles the variants collected so far; nArrays is
						// fixed first so that copies added in this loop are not copied again.
						RRnState[] newStates = Arrays.copyOf(newStatesArrays.get(j), n);
						newStates[i] = nonFinalR;
						newStatesArrays.add(newStates);
					}
					duplicated = true;
				} 
			}
			// The unchanged lhs is part of the variants, but since it is already a rule, the set
			// keeps it only once.
			if (duplicated) {
				for (RRnState[] stateArray : newStatesArrays) {
					additionalRules.add(new RRnRule(fs, stateArray, r));
				}
			}
		}
		transitions.addAll(additionalRules);
		assert sanityCheck();
	}

	/**
	 * For automata over constants only: removes every rule with a non-final rhs, and any final-rhs
	 * rule whose symbol array is already in funs, then removes all non-final states.
	 */
	private void simplifyNeededConsts() {
		HashSet<FunSymbol[]> funs = new HashSet<FunSymbol[]>();
		Iterator<RRnRule> it = transitions.iterator();
		while (it.hasNext()) {
			RRnRule rule = it.next();
			FunSymbol[] fs = rule.getFunSymbols();
			RRnState r = rule.getR();
			if (r.isFinal()) {
				if (!funs.contains(fs)) {
					funs.add(fs);
					continue;
				} 
			} 
			it.remove();
		}
		Iterator<RRnState> itStates = states.iterator();
		while (itStates.hasNext()) {
			if (!itStates.next().isFinal()) {
				itStates.remove();
			}
		}
	}
	
	/**
	 * Keeps only rules that can be part of an accepting run. A rule is kept once its rhs is final
	 * or already needed and all its lhs states are reachable; its lhs states then become needed,
	 * which can admit rules met in later passes. Rules never admitted are discarded, and states
	 * shrinks to the needed states.
	 */
	public void simplifyNeeded() throws InterruptedException {
		Set<RRnState> reach = getReachableStates();
		int NReach;
        Set<RRnState> needed = new HashSet<RRnState>();
        Set<RRnRule> neededRules = new HashSet<RRnRule>();
        int NNeeded;
        int NRules;
        do {
        	AutomataUtils.checkInterrupted();
        	NNeeded = needed.size();
        	NRules = neededRules.size();
        	NReach = reach.size();
	        Iterator<RRnRule> it = transitions.iterator();
	        while (it.hasNext()) {
	        	RRnRule rule = it.next();
	            RRnState r = rule.getR();
	            List<RRnState> lhsStates = Arrays.asList(rule.getLhsStates());
	            if (r == null) {
	            	System.out.println("rule in simplifyNeeded: " + rule);
	            	Thread.sleep(20000);
	            }
	            if (needed.contains(r) || r.isFinal()) {
	            	
		            if (reach.containsAll(lhsStates)) {
		            	if (r.isFinal()) needed.add(r);
		            	needed.addAll(lhsStates);
		                neededRules.add(rule);
		                // Admitted rules leave transitions so they are counted once; the field is
		                // replaced by neededRules afterwards anyway.
		                it.remove();
		            }
	            }
	        }
        } while (needed.size() > NNeeded || neededRules.size() > NRules
        		|| reach.size() > NReach);
        transitions = neededRules;
        states = needed;
        assert sanityCheck();
    } 

    public void renameStates(int offset) {
        Map<RRnState, RRnState> map = new HashMap<RRnState, RRnState>();
        Set<RRnState> newStates = new HashSet<RRnState>();
        Set<RRnRule> newRules = new HashSet<RRnRule>();
        for (RRnState state : states) {
        	RRnState newState = state.getRenamed(offset);
            newStates.add(newState);
            map.put(state, newState);
        }
        for (RRnRule transition : transitions) {
        	newRules.add(transition.getRenamed(map));
        }
        transitions = newRules;
        states = newStates;
        assert sanityCheck();
    }

    /**
     * Keeps only the tracks listed in positions, in that order, and sets n to their count before
     * anything else, including for the true and false automata. containsBottom skips listed
     * positions only when the list is in ascending order.
     */
    public void project(int[] positions, Signature signature) throws InterruptedException {
        n = positions.length;
        if (isTrueAutomaton() || isFalseAutomaton()) return;
        
        // With no tracks left, the result only records whether anything was accepted, as the true
        // or false automaton.
        if (n == 0) {
        	if (hasNonEmptyLanguage()) {
        		transitions = new HashSet<RRnRule>();
        		states = new HashSet<RRnState>();
        		isTrue = true;
        		return;
        	} else {
        		transitions = new HashSet<RRnRule>();
        		states = new HashSet<RRnState>();
        		isTrue = false;
        		return;
        	}
        }
        
        Set<RRnRule> newRules = new HashSet<RRnRule>();
        Set<RRnState> newStates = new HashSet<RRnState>();
        Map<RRnState, RRnState> doubleStates = new HashMap<RRnState, RRnState>();
        for (RRnRule transition : transitions) {
            RRnState r = transition.getR(); 
            FunSymbol[] fs = transition.getFunSymbols();
            FunSymbol[] newFs = new FunSymbol[positions.length];
            // A final rhs reached with a bottom in a dropped track fails the bottom-free
            // acceptance test. Once that track is gone the test could no longer see it, so such
            // rules are sent to one shared copy from getComplement per state, registered in
            // doubleStates.
            if (r.isFinal() && containsBottom(fs, positions)) {
            	if (doubleStates.containsKey(r)) {
            		r = doubleStates.get(r);
            	} else {
            		RRnState nonFinalR = r.getComplement();
            		doubleStates.put(r, nonFinalR);
            		r = nonFinalR;
            	}
            }
            for (int i = 0; i < positions.length; ++i) {
                int pos = positions[i];
                newFs[i] = fs[pos];
            }
            // A rule reading bottom on every kept track reads nothing after projection and is
            // dropped.
            if (!allBottom(newFs)) {
	            RRnState[] lhsStates = transition.getLhsStates();
	            int newArity = Utils.getMaxArity(newFs);
	            // The lhs shrinks to the new largest arity and keeps its leading positions, which
	            // are the arguments of the remaining symbols.
	            RRnState[] newLhsStates = Arrays.copyOf(lhsStates, newArity);
	            newStates.addAll(Arrays.asList(newLhsStates));
	            newStates.add(r);
	            newRules.add(new RRnRule(newFs, newLhsStates, r));
            }
        }
        transitions = newRules;
        states = newStates;
        // The copies must also be accepted as arguments, so rules are doubled before pruning.
        eliminateDoubleStates(doubleStates);
        if (!signature.onlyConstants()) {
        	simplifyNeeded();
        }
        assert sanityCheck();
    }
    
    /**
     * Tells whether any position of fs not listed in poss holds bottom, walking poss in step with
     * i. For fs=[a,⊥,b], poss=[0,2] gives true at i=1, and poss=[1] gives false. An empty poss
     * checks all positions.
     */
    private boolean containsBottom(FunSymbol[] fs, int[] poss) {
    	int j = 0;
    	for (int i = 0; i < fs.length; i++) {
    		if (poss.length > j) {
    			if (poss[j] == i) {
    				j++;
    				continue;
    			}
    		}
    		if (fs[i].isBottom()) return true;
		}
        return false;
    }

    /**
     * Returns true for an empty array.
     */
    private boolean allBottom(FunSymbol[] fs) {
        for (FunSymbol f : fs) {
            if (!f.isBottom()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inserts a new track at pos that may carry any term, shifting later tracks right, and
     * increments n.
     */
    public void cylindrify(int pos, Signature signature) {
    	if (isTrueAutomaton() || isFalseAutomaton()) return;
        Set<RRnRule> newTransitions = new HashSet<RRnRule>();
        Set<FunSymbol> funs = new HashSet<FunSymbol>();
        funs.addAll(signature.getFuns());
        // With constants only, every rule has no lhs states, and it is copied once for each
        // constant placed at pos.
        if (signature.onlyConstants()) {
	        RRnState[] lhsStates = new RRnState[0];
	        for (RRnRule transition : transitions) {
	        	for (FunSymbol f : funs) {
	            	FunSymbol[] fs = new FunSymbol[n + 1];
	            	FunSymbol[] oldFs = transition.getFunSymbols();
	                int j = 0;
	                for (int i = 0; i < fs.length; i++) {
	                    if (i == pos) {
	                        fs[i] = f;
	                    } else {
	                        fs[i] = oldFs[j++];
	                    }
	                }
	                newTransitions.add(new RRnRule(fs, lhsStates, transition.getR()));
	            }
	        }
	        transitions = newTransitions;
	        ++n;
	        return;
        }
        FunSymbol bottom = Bottom.getBottom();
        // Fresh states, one per basic sort, are numbered from getMaxState() + 1, above every
        // current id.
        Map<Sort, RRnState> freshStates = AutomataUtils.getStatesForSorts(signature.getBasicSorts(),
                getMaxState() + 1, false);
        //add transitions reading each symbol at pos and bottom everywhere else
        for (FunSymbol f : funs) {
            FunSymbol[] fs = new FunSymbol[n + 1];
            Arrays.fill(fs, bottom);
            fs[pos] = f;
            Sort[] argSorts = f.getSort().getArgs();
            Sort rhsSort = f.getSort().getRhs();
            // Each argument takes the fresh state of its sort, so these rules recognise a term of
            // the new track on its own, with bottom in every other track.
            RRnState[] lhsStates = new RRnState[f.getArity()];
            for (int i = 0; i < lhsStates.length; i++) {
				lhsStates[i] = freshStates.get(argSorts[i]);
			}
            newTransitions.add(new RRnRule(fs, lhsStates, freshStates.get(rhsSort)));
        }
        //extend the existing transitions by every symbol (and bottom) at pos
        funs.add(bottom);
        for (RRnRule transition : transitions) {
        	for (FunSymbol f : funs) {
        		int a = transition.getLhsStates().length;
            	FunSymbol[] fs = new FunSymbol[n + 1];
            	FunSymbol[] oldFs = transition.getFunSymbols();
                int j = 0;
                for (int i = 0; i < fs.length; i++) {
                    if (i == pos) {
                        fs[i] = f;
                    } else {
                        fs[i] = oldFs[j++];
                    }
                }
                Sort[] argSorts = f.getSort().getArgs();
                // If the old rule already has at least as many lhs states as f has arguments, f's
                // subterms share those positions. Otherwise positions a and higher read only the
                // new track and take fresh states: an old rule with no lhs and a binary f gets the
                // two fresh states for f's argument sorts.
                if (f.getArity() <= a) {
	                newTransitions.add(new RRnRule(fs, transition.getLhsStates(), 
	                		transition.getR()));
                } else {
                	RRnState[] lhsStates = Arrays.copyOf(transition.getLhsStates(), 
                			Math.max(f.getArity(), a));
                	for (int i = a; i < lhsStates.length; i++ ) {
                		lhsStates[i] = freshStates.get(argSorts[i]);
                	}
                	newTransitions.add(new RRnRule(fs, lhsStates, transition.getR()));
                }
	        }
        }
        transitions = newTransitions;
        states.addAll(freshStates.values());
        ++n;
        assert sanityCheck();
    }
    
    /**
     * New track i takes old track sigma[i], so sigma=[1,0] swaps two tracks. lhs states stay as
     * they are, since the largest arity of a tuple does not depend on the order. sigma must have n
     * entries for the sanity check to hold.
     */
    public void permute(final int[] sigma) {
    	if (isTrueAutomaton() || isFalseAutomaton()) return;
        Set<RRnRule> newTransitions = new HashSet<RRnRule>();
        Set<RRnState> newStates = new HashSet<RRnState>();
        newStates.addAll(this.states);
        for (RRnRule transition : transitions) {
        	FunSymbol[] oldFs = transition.getFunSymbols();
            FunSymbol[] newFs = new FunSymbol[sigma.length];
            for (int i = 0; i < sigma.length; ++i) {
            	newFs[i] = oldFs[sigma[i]];
            }
            newTransitions.add(new RRnRule(newFs, transition.getLhsStates(), transition.getR()));
        }
        transitions = newTransitions;
        assert sanityCheck();
    }

    /**
     * Product construction: pairs of rules with equal symbol tuples give one rule over pairs of
     * states. A pair state is final only if both parts are, and ids run 0, 1, 2 in order of first
     * use. The result replaces this automaton's rules and states, and n must match.
     */
    public void intersect(RRnAutomaton b, boolean onlyConsts) throws InterruptedException {
    	if (isFalseAutomaton() || b.isTrueAutomaton()) return;
    	if (b.isFalseAutomaton()) {
    		transitions = new HashSet<RRnRule>();
	        states = new HashSet<RRnState>();
	        isTrue = false;
	        return;
    	}
    	if (isTrueAutomaton()) {
    		// Adopts b's sets without copying, so later changes to either automaton show up in
    		// both.
    		transitions = b.getTransitions();
    		states = b.getStates();
    		n = b.getN();
    		isTrue = false;
    		assert sanityCheck();
    		return;
    	}
    	if (n != b.getN())
            throw new RuntimeException("Cannot intersect automata of different sizes!");

    	// When this automaton is smaller, the product is built inside b, which is changed, and b's
    	// sets are then taken over. The recursive call cannot swap back, because there this
    	// automaton is the larger one.
    	if (size() < b.size()) {
    		b.intersect(this, onlyConsts);
    		transitions = b.getTransitions();
    		states = b.getStates();
			assert sanityCheck();
			return;
    	}
        Set<RRnRule> rulesB = b.getTransitions();
        Set<RRnRule> newRules = new HashSet<RRnRule>();
        RRnState rA;
        RRnState rB;
        Map<Pair<RRnState, RRnState>, RRnState> map = new HashMap<Pair<RRnState, RRnState>, RRnState>();
        for (RRnRule transition : transitions) {
        	AutomataUtils.checkInterrupted();
            for (RRnRule ruleB : rulesB) {
                if (Arrays.equals(transition.getFunSymbols(), ruleB.getFunSymbols())) {
                	RRnState[] lhsA = transition.getLhsStates();
                	RRnState[] lhsB = ruleB.getLhsStates();
                	// Rules with equal symbol tuples have the same largest arity, so both lhs
                	// arrays have the same length.
                	RRnState[] lhsStates = new RRnState[lhsA.length];
                	for (int i = 0; i < lhsA.length; i++) {
                		try {
							Pair<RRnState, RRnState> statePair = new Pair<RRnState, RRnState>(lhsA[i], lhsB[i]);
		                	lhsStates[i] = map.get(statePair);
		                	if (lhsStates[i] == null) {
		                		boolean isFinal = lhsA[i].isFinal() && lhsB[i].isFinal();
		                		// map.size() before the put is unused as an id, so each new pair
		                		// state gets a distinct id.
		                		lhsStates[i] = new RRnState(map.size(), isFinal);
		                		map.put(statePair, lhsStates[i]);
		                	}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							System.exit(2);
						}
                	}
                	rA = transition.getR();
                	rB = ruleB.getR();
                	Pair<RRnState, RRnState> statePair = new Pair<RRnState, RRnState>(rA, rB);
                	RRnState r = map.get(statePair);
                	if (r == null) {
                		boolean isFinal = rA.isFinal() && rB.isFinal();
                		r = new RRnState(map.size(), isFinal);
                		map.put(statePair, r);
                	}
                    newRules.add(new RRnRule(transition.getFunSymbols(), lhsStates, r));    
                }
            }
        }
        transitions = newRules;
        states = new HashSet<RRnState>();
        states.addAll(map.values());
        // Pruning is skipped when the caller signals constants only.
        if (!onlyConsts) {
        	simplifyNeeded();
        }
    	assert sanityCheck();
    }
    
    /**
     * Adds b's rules beside this automaton's, so runs of either are accepted. b is renamed in
     * place first, and in the false case its sets are adopted without copying.
     */
    public void union(RRnAutomaton b) {
    	if (isTrueAutomaton() || b.isFalseAutomaton()) return;
    	if (b.isTrueAutomaton()) {
    		transitions = new HashSet<RRnRule>();
	        states = new HashSet<RRnState>();
	        isTrue = true;
	        return;
    	}
    	if (isFalseAutomaton()) {
    		transitions = b.getTransitions();
    		states = b.getStates();
    		n = b.getN();
    		return;
    	}
    	if (n != b.getN())
            throw new RuntimeException("Cannot build union of automata with different sizes!");
    	// getMaxState returns 0 even with no states, so offset is at least 1 and b's ids end up
    	// above all of ours.
    	int offset = getMaxState() + 1;
    	b.renameStates(offset);
    	transitions.addAll(b.getTransitions());
    	states.addAll(b.getStates());
    	assert sanityCheck();
    }
    
    /**
     * Maps every state to its getComplement state and rewrites every rule through that map. It
     * throws if a rule uses a state missing from the state set.
     */
    public void complementStates() {
    	Set<RRnRule> newRules = new HashSet<RRnRule>();
    	Set<RRnState> newStates = new HashSet<RRnState>();
    	Map<RRnState, RRnState> stateMap = new HashMap<RRnState, RRnState>();
    	for (RRnState state : states) {
    		RRnState newR = state.getComplement();
    		newStates.add(newR);
    		stateMap.put(state, newR);
    	}
    	for (RRnRule transition : transitions) {
    		RRnState[] lhs = transition.getLhsStates();
    		RRnState[] newLhs = new RRnState[lhs.length];
    		for (int i = 0; i < lhs.length; i++) {
    			if (!stateMap.containsKey(lhs[i])) throw new RuntimeException("Failed in complementStates!");
                newLhs[i] = stateMap.get(lhs[i]);
			}
            if (!stateMap.containsKey(transition.getR())) throw new RuntimeException("Failed in complementStates!");
            RRnState newR = stateMap.get(transition.getR()); 
            newRules.add(new RRnRule(transition.getFunSymbols(), newLhs, newR));
		}
        transitions = newRules;
    	states = newStates;
    	assert sanityCheck();
    }

    /**
     * Subset construction: rules sharing symbols and lhs are grouped by their set of rhs states,
     * and each rhs set becomes one new state, final if it contains a final state. Rules without
     * lhs states are handled here. All others are grouped by symbol tuple and passed to
     * determinizeHelper, whose marker starts at -1. The old states and rules are replaced
     * completely.
     */
    public void determinize() throws InterruptedException {
    	if (isTrueAutomaton() || isFalseAutomaton()) return;
    	Map<Pair<List<FunSymbol>, List<RRnState>>, Set<RRnState>> groupedRules = 
    			new HashMap<Pair<List<FunSymbol>, List<RRnState>>, Set<RRnState>>();
    	for (RRnRule transition : transitions) {
    		Pair<List<FunSymbol>, List<RRnState>> lhs = new Pair<List<FunSymbol>, 
    				List<RRnState>>(Arrays.asList(transition.getFunSymbols()), Arrays.asList(transition.getLhsStates()));
    		if (groupedRules.containsKey(lhs)) {
    			groupedRules.get(lhs).add(transition.getR());
    		} else {
    			Set<RRnState> rhsStates = new HashSet<RRnState>();
    			rhsStates.add(transition.getR());
    			groupedRules.put(lhs, rhsStates);
    		}
    	}
    	Set<RRnRule> newRules = new HashSet<RRnRule>();
    	Map<Set<RRnState>, RRnState> stateMap = new HashMap<Set<RRnState>, RRnState>();
    	Map<List<FunSymbol>, Pair<Map<List<RRnState>, Set<RRnState>>, Integer>> groupedSpecial = new HashMap<List<FunSymbol>, Pair<Map<List<RRnState>, Set<RRnState>>, Integer>>();
    	int id = 0;
    	for (Map.Entry<Pair<List<FunSymbol>, List<RRnState>>, Set<RRnState>> group : groupedRules.entrySet()) {
    		List<FunSymbol> fs = group.getKey().getFirst();
    		RRnState[] lhsStates = group.getKey().getSecond().toArray(new RRnState[0]);
    		Set<RRnState> rhsStates = group.getValue();
    		if (lhsStates.length == 0) {
    			RRnState r;
    			if (stateMap.containsKey(rhsStates)) {
    				r = stateMap.get(rhsStates);
    			} else {
    				// id advances with every put, so ids equal stateMap.size() at creation;
    				// calculateNewRules relies on this.
    				r = new RRnState(id++, containsFinal(rhsStates));
    				stateMap.put(rhsStates, r);
    			}
    			RRnRule newRule = new RRnRule(fs.toArray(new FunSymbol[0]), lhsStates, r);
    			newRules.add(newRule);
    		} else {
    			if (groupedSpecial.containsKey(fs)) {
    				groupedSpecial.get(fs).getFirst().put(Arrays.asList(lhsStates), rhsStates);
    			} else {
    				Map<List<RRnState>, Set<RRnState>> rulePartMap = new HashMap<List<RRnState>, Set<RRnState>>();
    				rulePartMap.put(Arrays.asList(lhsStates), rhsStates);
    	    		groupedSpecial.put(fs, new Pair<Map<List<RRnState>, Set<RRnState>>, Integer>(rulePartMap, -1));
    			} 
    		}
    	}
    	if (!groupedSpecial.isEmpty()) determinizeHelper(groupedSpecial, stateMap, newRules);
    	transitions = newRules;
        states = new HashSet<RRnState>();
        states.addAll(stateMap.values());
        assert sanityCheck();
    }

    /**
     * Repeats rounds over all symbol tuples until a round creates no subset state. Each tuple's
     * marker holds the stateMap size when that tuple was last processed, so the first tuple whose
     * marker equals the size at the start of a round proves nothing changed since.
     */
    private void determinizeHelper(Map<List<FunSymbol>, Pair<Map<List<RRnState>, Set<RRnState>>, Integer>> groupedSpecial,
			Map<Set<RRnState>, RRnState> stateMap, Set<RRnRule> rules) throws InterruptedException {
    	  		
    	while (true) {
    		int n = stateMap.size();
    		for (Map.Entry<List<FunSymbol>, Pair<Map<List<RRnState>, Set<RRnState>>, Integer>> entry : 
    			groupedSpecial.entrySet()) {
    			if (entry.getValue().getSecond().equals(n)) return;
    			Set<RRnRule> newRules = calculateNewRules(entry.getKey().toArray(new FunSymbol[0]), entry.getValue().getFirst(),
						stateMap, entry.getValue().getSecond());
    			rules.addAll(newRules);
    			entry.getValue().setSecond(n);
    		}
		}    			
	}

	/**
	 * For one symbol tuple, forms every combination of subset states per lhs position and, for
	 * each combination containing a state with id at least n, builds the rule leading to the
	 * subset of all rhs states it allows. It repeats until no new rule appears, raising n each
	 * time so that only combinations with newer states are retried.
	 */
	private Set<RRnRule> calculateNewRules(FunSymbol[] fs, Map<List<RRnState>, Set<RRnState>> rulePartMap,
			Map<Set<RRnState>, RRnState> stateMap, int n) throws InterruptedException {
    	Set<RRnState> rhsStates;
    	Set<RRnRule> newRules = new HashSet<RRnRule>();
    	RRnState r;
    	int nNew = 0;
    	do {
	    	nNew = 0;
	    	for (Map.Entry<List<RRnState>, Set<RRnState>> entry : rulePartMap.entrySet()) {
	    		AutomataUtils.checkInterrupted();
	    		RRnState[] lhsStates = entry.getKey().toArray(new RRnState[0]);
	    		List<List<Map.Entry<Set<RRnState>, RRnState>>> possibleStates = 
	    				new LinkedList<List<Map.Entry<Set<RRnState>,RRnState>>>();
	    		// For each original lhs state, collects the subset states that contain it; a
	    		// combination picks one of them per position.
	    		for (RRnState state : lhsStates) {
	    			List<Map.Entry<Set<RRnState>, RRnState>> newStates = 
	    					new LinkedList<Map.Entry<Set<RRnState>,RRnState>>();
	        		for (Map.Entry<Set<RRnState>, RRnState> stateMapping : stateMap.entrySet()) {
	        			if (stateMapping.getKey().contains(state)) {
	        				newStates.add(stateMapping);
	        			} 
	        		}
	        		possibleStates.add(newStates);
	    		}
	    		ArrayList<Map.Entry<Set<RRnState>, RRnState>> initial = new ArrayList<Map.Entry<Set<RRnState>, RRnState>>(lhsStates.length);
	    		for (int i = 0; i < lhsStates.length; i++) {
	    			initial.add(null);
	    		}
	    		List<ArrayList<Map.Entry<Set<RRnState>, RRnState>>> combis = 
	    				CombinatoryUtils.generateCombinations(possibleStates);
	    		
	    		for (List<Map.Entry<Set<RRnState>, RRnState>> combi : combis) {
		    		AutomataUtils.checkInterrupted();
	    			if (!containsNewState(combi, n)) continue;
	    			rhsStates = new HashSet<RRnState>();
	                // An original rule contributes its rhs states when each of its lhs states lies
	                // in the chosen subset at that position. With f(q1)->p1 and f(q2)->p2, the
	                // subset {q1,q2} gives rhs {p1,p2}.
	                for (Map.Entry<List<RRnState>, Set<RRnState>> ruleBundle : rulePartMap.entrySet()) {
	            		lhsStates = ruleBundle.getKey().toArray(new RRnState[0]);
	            		boolean usable = true; //are these states used to produce this rhs?
	            		for (int i = 0; i < lhsStates.length; i++) {
	            			if (!combi.get(i).getKey().contains(lhsStates[i])) {
	            				usable = false;
	            				break;
	            			}
	            		}
	            		if (usable) rhsStates.addAll(ruleBundle.getValue());
	                }
	                // A combination that no original rule supports yields no rule, which also
	                // avoids creating an empty-set state.
	                if (rhsStates.isEmpty()) continue;
	                lhsStates = new RRnState[combi.size()];
	                for (int i = 0; i < lhsStates.length; i++) {
	                    lhsStates[i] = combi.get(i).getValue();
	                }
	                if (stateMap.containsKey(rhsStates)) {
	                	r = stateMap.get(rhsStates);
	                } else {
	                    boolean isFinal = containsFinal(rhsStates);
	                    r = new RRnState(stateMap.size(), isFinal);
	                	stateMap.put(rhsStates, r);
	                }
	                if (newRules.add(new RRnRule(fs, lhsStates, r))) {
	                	nNew++;
	                }
	    		}
	    	}
	    	n = stateMap.size();
    	} while (nNew > 0);
    	assert sanityCheck();
    	return newRules;
	}

	/**
	 * Ids are assigned in creation order, so an id of at least n means the state was created after
	 * stateMap held n entries.
	 */
	private boolean containsNewState(List<Map.Entry<Set<RRnState>, RRnState>> combi, int n) {
    	for (Map.Entry<Set<RRnState>, RRnState> mapping : combi) {
    		if (mapping.getValue().getId() >= n) return true;
    	}
		return false;
	}

	private boolean containsFinal(Set<RRnState> states) {
		for (RRnState state : states) {
			if (state.isFinal()) return true;
		}
		return false;
	}

	/**
	 * The order matters: determinize gives each input a single run, so complementStates, applied
	 * afterwards, can complement the language. Pruning then removes rules that no accepting run
	 * can use. The true and false automata just swap.
	 */
	public void complement(Signature signature) throws InterruptedException {
    	if (isTrueAutomaton() || isFalseAutomaton()) {
    		isTrue = !isTrue;
    		return;
    	}
        union(AutomataUtils.getAcceptNothingAutomaton(n, signature));
        determinize();
        complementStates();
        if (signature.onlyConstants()) {
        	simplifyNeededConsts();
        } else {
        	simplifyNeeded();
        }
        assert sanityCheck();
    }
    
    /**
     * Replaces each final state by a non-final state with id raised by offset, but only in rhs
     * positions; lhs arrays are reused unchanged.
     */
    public void replaceRhsState(int offset) {
    	Set<RRnRule> newRules = new HashSet<RRnRule>();
    	Map<RRnState, RRnState> stateMap = new HashMap<RRnState, RRnState>();
    	RRnState state;
    	for (Iterator<RRnState> it = states.iterator(); it.hasNext();) {
    		state = it.next();
			if (state.isFinal()) {
				stateMap.put(state, new RRnState(state.getId()+offset, false));
				it.remove();
			}
		}
    	states.addAll(stateMap.values());
    	for (RRnRule transition : transitions) {
    		state = transition.getR();
    		if (state.isFinal()) {
    			newRules.add(new RRnRule(transition.getFunSymbols(), 
    					transition.getLhsStates(), stateMap.get(state)));
    		} else {
    			newRules.add(transition);
    		}
    	}
    	transitions = newRules;
    	assert sanityCheck();
    }

	/**
	 * Returns a new automaton holding the rules whose first track reads bottom; this automaton is
	 * unchanged.
	 */
	public RRnAutomaton restrictToBotLeft() {
		Set<RRnRule> newRules = new HashSet<RRnRule>();
		
		for (RRnRule transition : transitions) {
			if (transition.getFunSymbols()[0].isBottom()) {
				newRules.add(transition);
			}
		}
		return new RRnAutomaton(newRules, n);
	}

	/**
	 * Returns the states from which a path along the lhs states of the transitions
	 * runs into a cycle or is longer than the number of states.
	 */
	public Set<RRnState> getQInf() {
		Set<RRnState> qInf = new HashSet<RRnState>();
		int steps = states.size() + 1;
		for (RRnState state : states) {
			List<RRnState> track = new LinkedList<RRnState>();
			track.add(state);
			if (isInQInf(state, track, steps)) {
				qInf.add(state);
			}
		}
		return qInf;
	}
	
    /**
     * Walks depth-first from state down to the lhs states of rules ending in it. It answers true
     * when a reached state is already in track or when the step budget runs out.
     */
    private boolean isInQInf(RRnState state, List<RRnState> track, int steps) {
		if (steps > 0) {
			Set<RRnState> reach = getReach(state);
			for (RRnState reachedState : reach) {
				if (track.contains(reachedState)) return true;
			}
			for (RRnState reachedState : reach) {
				track.add(reachedState);
				if (isInQInf(reachedState, track, steps-1)) return true;
			}
			track.remove(track.size()-1);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Gathers the lhs states of every rule whose rhs is state, that is, the states one step below
	 * it.
	 */
	private Set<RRnState> getReach(RRnState state) {
		Set<RRnState> reach = new HashSet<RRnState>();
		for (RRnRule transition : transitions) {
			if (transition.getR().equals(state)) {
				reach.addAll(Arrays.asList(transition.getLhsStates()));
			}
		}
		return reach;
	}

	/**
	 * Builds a two-track automaton: each rule is copied with all states replaced by getNonFinal.
	 * In addition, for every lhs position at or beyond the arity of the first track's symbol whose
	 * state is in qInf, a rule leads to the rhs renamed by offset. Renamed states occur only as
	 * rhs, so they never feed other rules.
	 */
	public RRnAutomaton getFinR(Set<RRnState> qInf, int offset) {
		
		if (n != 2) throw new RuntimeException("Wrong automaton size for Fin!");
		
		Set<RRnRule> newRules = new HashSet<RRnRule>();
		Set<RRnState> newStates = new HashSet<RRnState>();
		FunSymbol[] fs;
		RRnState[] lhsStates;
		RRnState r;
		
		for (RRnRule transition : transitions) {
			fs = transition.getFunSymbols();
			lhsStates = transition.getLhsStates();
			r = transition.getR();
			int arity1 = fs[0].getArity();
			int numStates = lhsStates.length;
			RRnState[] oldStates = new RRnState[lhsStates.length];
			for (int i = 0; i < oldStates.length; i++) {
				oldStates[i] = lhsStates[i].getNonFinal();
			}
			RRnRule oldRule = new RRnRule(fs, oldStates, r.getNonFinal());
			newRules.add(oldRule);
			newStates.addAll(oldRule.getStates());
			for (int i = arity1; i < numStates; i++) {
				if (qInf.contains(lhsStates[i])) {
					RRnState newR = transition.getR().getRenamed(offset);
					newRules.add(new RRnRule(fs, oldStates, newR));
					newStates.add(newR);
				} 
			}
		}
		return new RRnAutomaton(newRules, newStates, n);
	}
	
	/**
	 * Called only through assert, so it runs only with assertions on. It checks that each rule's
	 * lhs length equals the largest arity of its symbols, that each symbol array has n entries,
	 * and that states equals exactly the set of states used in rules, with no null. On failure it
	 * prints the reason and returns false.
	 */
	private boolean sanityCheck() {
        Set<RRnState> computedStates = new HashSet<RRnState>();
		for (RRnRule transition : transitions) {
			if (Utils.getMaxArity(transition.getFunSymbols()) != transition.getLhsStates().length) {
				System.err.println("Wrong number of argument states in RRn automaton!");
				return false;
			}
			if (transition.getFunSymbols().length != n) {
				System.err.println("Wrong size of function symbol array "
						+ Arrays.toString(transition.getFunSymbols())
						+ " (should be " + n + ")!");
				return false;
			}
			computedStates.addAll(transition.getStates());
		}
		if (!states.containsAll(computedStates)) {
			System.err.println("Not all states of transitions are in the set of states of this RRn automaton!");
			return false;
		} 
		if (!computedStates.containsAll(states)) {
			System.err.println("Not all states of this RRn automaton occur in the transitions!");
			return false;
		}
		if (states.contains(null)) {
			System.err.println("Contains null state!");
			return false;
		}
		return true;
	}

	public int size() {
        return transitions.size();
    }

    public boolean isTrueAutomaton() {
        return isTrue;
    }

    /**
     * Any automaton without rules that is not flagged true counts as false, including one that
     * pruning has emptied.
     */
    public boolean isFalseAutomaton() {
        if (isTrue) {
            return false;
        }
        if (transitions.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<RRnRule> getTransitions() {
        return transitions;
    }

    /**
     * Returns 0 for an empty state set, so offsets computed from it start at 1.
     */
    public int getMaxState() {
        int max = 0;
        int current;
        for (RRnState state : states) {
        	current = state.getId();
            if (current > max) {
                max = current;
            }
        }
        return max;
    }

	public Set<RRnState> getStates() {
		return states;
	}

	public int getN() {
		return n;
	}

	/**
	 * The amount of detail depends on the global printing style: nothing, only the size or truth
	 * value, or every rule when there are at most 200 of them.
	 */
	@Override
    public String toString() {
        StringBuilder str;
        switch (Printing.getStyle()) {
        case NOTHING:
        case PURE:
        	return "";
        case MEDIUM:
        case HTML:
	        if (transitions.isEmpty()) {
	            return "automaton representing " + isTrue + "\n";
	        } else {
	            return "size: " + transitions.size() + "\n";
	        }
        default:
	        if (transitions.isEmpty()) {
	            return "automaton representing " + isTrue + "\n";
	        } else if (transitions.size() > 200){
	            return "size: " + transitions.size() + "\n";
	        } else {
	            str = new StringBuilder("size: " + transitions.size() + "\n");
	            for (RRnRule transition : transitions) {
	                str.append(transition + "\n");
	            }
	        }
	        return str.toString();
        }
    }

    /**
     * Copies both sets but not the rule and state objects in them; the true automaton is rebuilt
     * from its flag.
     */
    @Override
    public RRnAutomaton clone() {
        if (isTrue) {
            return new RRnAutomaton(n, true);
        }
        Set<RRnRule> rulesCopy = new HashSet<RRnRule>();
        Set<RRnState> statesCopy = new HashSet<RRnState>();
        rulesCopy.addAll(transitions);
        statesCopy.addAll(states);
        return new RRnAutomaton(rulesCopy, statesCopy, n);
    }
}
