package automata;

/**
 * A state of an {@link RRnAutomaton}. States are equal when id and finality are equal, so a state
 * and its complement are two states.
 */
public class RRnState {

	private final int id;
	private final boolean isFinal;

	public RRnState(int id, boolean isFinal) {
		this.id = id;
		this.isFinal = isFinal;
	}

	public int getId() {
		return id;
	}

	public boolean isFinal() {
		return isFinal;
	}

	/**
	 * @return the state with id + offset and the same finality
	 */
	public RRnState getRenamed(int offset) {
		return new RRnState(id + offset, isFinal);
	}

	/**
	 * @return the state with the same id and flipped finality
	 */
	public RRnState getComplement() {
		return new RRnState(id, !isFinal);
	}

	/**
	 * @return the state with the same id, not final
	 */
	public RRnState getNonFinal() {
		return new RRnState(id, false);
	}

	@Override
	public int hashCode() {
		return 2 * id + (isFinal ? 1 : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RRnState))
			return false;
		RRnState other = (RRnState) obj;
		return id == other.id && isFinal == other.isFinal;
	}

	@Override
	public String toString() {
		return "q" + id + (isFinal ? "f" : "");
	}
}
