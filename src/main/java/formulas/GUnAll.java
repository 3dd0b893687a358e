package formulas;

import java.util.List;

/**
 * GUN(rel): UN(rel, t) for all ground terms t.
 */
public class GUnAll extends Property {

	public GUnAll(BinaryRelation rel) {
		super("GUN", rel, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return UnT.body(rel, t, bound);
	}
}
