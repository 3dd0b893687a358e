package automata;

/**
 * A state of a tree automaton of a {@link GTT}. States are equal by id.
 */
public class State {

	private final int id;

	public State(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof State && id == ((State) obj).id;
	}

	@Override
	public String toString() {
		return "p" + id;
	}
}
