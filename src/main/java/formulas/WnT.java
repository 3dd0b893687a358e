/*
 * Builds the formula WN(t) for one term t as an Exists over u of t ToNF u; withId rebuilds the
 * same property with another id.
 */
package formulas;

import java.util.List;

/**
 * WN(t): exists u (t ->! u).
 */
public class WnT extends Property {

	public WnT(int id) {
		super("WN", null, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(t, bound);
	}

	@Override
	Formula withId(int id) {
		return new WnT(id);
	}

	/**
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = fresh("u");
		return new Exists(rel(RelationType.ToNF, t, u), u);
	}
}
