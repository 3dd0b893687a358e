package formulas;

import java.util.List;

/**
 * SCR(rel, t): all u, v (t rel u & t rel v => exists w (u rel= w & v rel* w)).
 */
public class ScrT extends Property {

	public ScrT(BinaryRelation rel, int id) {
		super("SCR", rel, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(rel, t, bound);
	}

	@Override
	Formula withId(int id) {
		return new ScrT((BinaryRelation) rel, id);
	}

	/**
	 * @param rel a relation ->, -||->, ->e or ->be over the placeholders
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Formula rel, Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = var(null, "u", bound), v = var(null, "v", bound);
		int w = fresh("w");
		Formula join = new And(new Or(List.of(apply(rel, u, w), rel(RelationType.Eq, u, w))),
				rel(getStar(rel), v, w));
		return new Implication(new And(apply(rel, t, u), apply(rel, t, v)), new Exists(join, w));
	}
}
