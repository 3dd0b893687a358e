package formulas;

import java.util.List;

/**
 * diamond(rel, t): all u, v (t rel u & t rel v => exists w (u rel w & v rel w)).
 */
public class DiaT extends Property {

	public DiaT(Formula rel, int id) {
		super("diamond", rel, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(rel, t, bound);
	}

	@Override
	Formula withId(int id) {
		return new DiaT(rel, id);
	}

	/**
	 * @param rel a relation formula over the placeholders
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Formula rel, Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = var(null, "u", bound), v = var(null, "v", bound);
		int w = fresh("w");
		return new Implication(new And(apply(rel, t, u), apply(rel, t, v)),
				new Exists(new And(apply(rel, u, w), apply(rel, v, w)), w));
	}
}
