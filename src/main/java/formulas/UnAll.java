package formulas;

import java.util.List;

/**
 * UN(rel): UN(rel, t) for all terms t with variables.
 */
public class UnAll extends Property {

	public UnAll(BinaryRelation rel) {
		super("UN", rel, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return UnT.body(rel, t, bound);
	}
}
