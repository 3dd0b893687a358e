package automata;

import funs.FunSymbol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A rule [f1..fn](q1..qk) -> r of an {@link RRnAutomaton}; k is the largest arity among f1..fn.
 * Rules are immutable and equal by the contents of their arrays; the arrays are shared, not
 * copied, so nobody may change them.
 */
public class RRnRule {

	private final FunSymbol[] fs;
	private final RRnState[] lhs;
	private final RRnState r;
	private final int hash;

	public RRnRule(FunSymbol[] fs, RRnState[] lhs, RRnState r) {
		this.fs = fs;
		this.lhs = lhs;
		this.r = r;
		this.hash = 31 * (31 * Arrays.hashCode(fs) + Arrays.hashCode(lhs)) + Objects.hashCode(r);
	}

	public FunSymbol[] getFunSymbols() {
		return fs;
	}

	public RRnState[] getLhsStates() {
		return lhs;
	}

	public RRnState getR() {
		return r;
	}

	/**
	 * @return the lhs states and r
	 */
	public Set<RRnState> getStates() {
		Set<RRnState> states = new HashSet<RRnState>(Arrays.asList(lhs));
		states.add(r);
		return states;
	}

	/**
	 * @return the rule with every state replaced by its image under the map
	 */
	public RRnRule getRenamed(Map<RRnState, RRnState> map) {
		RRnState[] newLhs = new RRnState[lhs.length];
		for (int i = 0; i < lhs.length; i++)
			newLhs[i] = map.get(lhs[i]);
		return new RRnRule(fs, newLhs, map.get(r));
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RRnRule))
			return false;
		RRnRule other = (RRnRule) obj;
		return hash == other.hash && Objects.equals(r, other.r) && Arrays.equals(fs, other.fs) && Arrays.equals(lhs, other.lhs);
	}

	@Override
	public String toString() {
		return Arrays.toString(fs) + (lhs.length == 0 ? "" : "(" + Arrays.toString(lhs).replaceAll("[\\[\\]]", "") + ")")
				+ " -> " + r;
	}
}
