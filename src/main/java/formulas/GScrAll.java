package formulas;

import java.util.List;

/**
 * GSCR(rel): SCR(rel, t) for all ground terms t.
 */
public class GScrAll extends Property {

	public GScrAll(BinaryRelation rel) {
		super("GSCR", rel, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return ScrT.body(rel, t, bound);
	}
}
