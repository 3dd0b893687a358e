/*
 * Holds one epsilon rule of a GTT side's tree automaton as an immutable pair of states, equal and
 * hashed by both endpoints.
 */
package automata;

/**
 * The epsilon rule from -> to: what reaches from also reaches to.
 */
public class ERule {

	private final State from;
	private final State to;

	public ERule(State from, State to) {
		this.from = from;
		this.to = to;
	}

	public State getFrom() {
		return from;
	}

	public State getTo() {
		return to;
	}

	@Override
	public int hashCode() {
		return 31 * from.hashCode() + to.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ERule))
			return false;
		ERule other = (ERule) obj;
		// Order matters: p -> q and q -> p are different rules.
		return from.equals(other.from) && to.equals(other.to);
	}

	@Override
	public String toString() {
		return from + " -> " + to;
	}
}
