/*
 * Builds the NFP definition for a given term variable; Property quantifies universally over the
 * fresh u that body adds to bound.
 */
package formulas;

import java.util.List;

/**
 * NFP(t): all u (t <->* u & NF(u) => t ->* u).
 */
public class NfpT extends Property {

	public NfpT(int id) {
		super("NFP", null, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(t, bound);
	}

	@Override
	Formula withId(int id) {
		return new NfpT(id);
	}

	/**
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = var(null, "u", bound);
		return new Implication(new And(rel(RelationType.Conv, t, u), new NF(u)),
				rel(RelationType.RStar, t, u));
	}
}
