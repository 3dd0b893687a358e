package formulas;

import java.util.List;

/**
 * WCR(t): all u, v (t -> u & t -> v => u join v).
 */
public class WcrT extends Property {

	public WcrT(int id) {
		super("WCR", null, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(t, bound);
	}

	@Override
	Formula withId(int id) {
		return new WcrT(id);
	}

	/**
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = var(null, "u", bound), v = var(null, "v", bound);
		return new Implication(new And(rel(RelationType.RRel, t, u), rel(RelationType.RRel, t, v)),
				rel(RelationType.Join, u, v));
	}
}
