package formulas;

import java.util.List;

/**
 * UN(rel, t): all u, v (t rel* u & t rel* v & nf(u) & nf(v) => u = v), where nf(x) is
 * ~exists w (x rel w), with -> for -||->.
 */
public class UnT extends Property {

	public UnT(BinaryRelation rel, int id) {
		super("UN", rel, id, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(rel, t, bound);
	}

	@Override
	Formula withId(int id) {
		return new UnT((BinaryRelation) rel, id);
	}

	/**
	 * @param rel a relation ->, -||->, ->e or ->be over the placeholders
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(Formula rel, Integer t0, List<Integer> bound) {
		int t = var(t0, "t", bound), u = var(null, "u", bound), v = var(null, "v", bound);
		RelationType star = getStar(rel);
		return new Implication(new And(List.of(rel(star, t, u), rel(star, t, v), nf(rel, star, u),
				nf(rel, star, v))), rel(RelationType.Eq, u, v));
	}

	/**
	 * @return the formula "x is a normal form of rel": NF(x) for -> and -||->
	 */
	private static Formula nf(Formula rel, RelationType star, int x) {
		if (star == RelationType.RStar)
			return new NF(x);
		int w = fresh("w");
		return new Not(new Exists(apply(rel, x, w), w));
	}
}
