/*
 * Builds the SN definition for one term variable; the u of the loop is quantified existentially
 * inside the body.
 */
package formulas;

import java.util.List;

/**
 * SN(t): Fin(->+, t) & ~exists u (t ->* u & u ->+ u).
 */
public class SnT extends Property {

	public SnT(int id) {
		super("SN", null, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(t, bound);
	}

	@Override
	Formula withId(int id) {
		return new SnT(id);
	}

	/**
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = fresh("u");
		Formula loop = new Exists(new And(rel(RelationType.RStar, t, u), rel(RelationType.RPlus, u, u)), u);
		// Fin receives ->+ over the placeholders -2 and -1, which it renames to t and a fresh u
		// itself.
		return new And(new Fin(rel(RelationType.RPlus, -2, -1), t), new Not(loop));
	}
}
