/*
 * Holds one rule of a GTT side's tree automaton, equal and hashed by symbol, argument states and
 * target, so TreeAutomaton's rule sets drop duplicates.
 */
package automata;

import funs.FunSymbol;

import java.util.Arrays;

/**
 * A rule f(q1..qk) -> q of a tree automaton of a {@link GTT}.
 */
public class RRule {

	private final FunSymbol f;
	private final State[] lhs;
	private final State r;

	public RRule(FunSymbol f, State[] lhs, State r) {
		this.f = f;
		// The array is stored, not copied; changing it later would change this rule's hash.
		this.lhs = lhs;
		this.r = r;
	}

	public FunSymbol getFuns() {
		return f;
	}

	public State[] getLhsStates() {
		return lhs;
	}

	public State getR() {
		return r;
	}

	@Override
	public int hashCode() {
		return 31 * (31 * f.hashCode() + Arrays.hashCode(lhs)) + r.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RRule))
			return false;
		RRule other = (RRule) obj;
		return f.equals(other.f) && r.equals(other.r) && Arrays.equals(lhs, other.lhs);
	}

	@Override
	public String toString() {
		// Brackets are stripped, so f(p1, p2) -> p3 prints, and a constant prints as c -> p3.
		return f + (lhs.length == 0 ? "" : "(" + Arrays.toString(lhs).replaceAll("[\\[\\]]", "") + ")") + " -> " + r;
	}
}
