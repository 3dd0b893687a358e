package formulas;

import java.util.List;

/**
 * SCR(rel): SCR(rel, t) for all terms t with variables.
 */
public class ScrAll extends Property {

	public ScrAll(BinaryRelation rel) {
		super("SCR", rel, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return ScrT.body(rel, t, bound);
	}
}
