package formulas;

import java.util.List;

/**
 * UNC: all u, v (u <->* v & NF(u) & NF(v) => u = v), for terms with variables.
 */
public class Unc extends Property {

	public Unc() {
		super("UNC", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(bound);
	}

	/**
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(List<Integer> bound) {
		int u = var(null, "u", bound), v = var(null, "v", bound);
		return new Implication(new And(List.of(rel(RelationType.Conv, u, v), new NF(u), new NF(v))),
				rel(RelationType.Eq, u, v));
	}
}
