package automata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import main.Pair;

/**
 * What is known of the languages of pairs of states while a {@link GTT} looks for common terms.
 */
public class Track {

	public enum Status { NEW, VISITED, COMMON, NO_COMMON }

	private final Map<Pair<State, State>, Status> statuses = new HashMap<Pair<State, State>, Status>();

	/**
	 * @return the status of the pair, NEW when unknown
	 */
	public Status getStatus(State alpha, State beta) {
		Status status = statuses.get(new Pair<State, State>(alpha, beta));
		return status == null ? Status.NEW : status;
	}

	public void addStatePair(State alpha, State beta) {
		statuses.put(new Pair<State, State>(alpha, beta), Status.VISITED);
	}

	public void setCommon(State alpha, State beta) {
		statuses.put(new Pair<State, State>(alpha, beta), Status.COMMON);
	}

	public void setNoCommon(State alpha, State beta) {
		statuses.put(new Pair<State, State>(alpha, beta), Status.NO_COMMON);
	}

	/**
	 * Forgets every status but COMMON: new epsilon rules can only make more pairs common.
	 */
	public void filterCommon() {
		Iterator<Status> it = statuses.values().iterator();
		while (it.hasNext())
			if (it.next() != Status.COMMON)
				it.remove();
	}
}
