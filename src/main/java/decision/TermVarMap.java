package decision;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each term variable of a formula an id of its own.
 */
public class TermVarMap {

	private static final List<String> names = new ArrayList<String>();

	/**
	 * Returns a fresh id for the name on every call, so the same name twice gives two ids.
	 */
	public static synchronized int addMapping(String name) {
		names.add(name);
		return names.size() - 1;
	}

	/**
	 * @return the name of the term variable with that id
	 */
	public static synchronized String getName(int id) {
		return names.get(id);
	}
}
