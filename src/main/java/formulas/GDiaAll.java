package formulas;

import java.util.List;

/**
 * Gdiamond(rel): diamond(rel, t) for all ground terms t.
 */
public class GDiaAll extends Property {

	public GDiaAll(Formula rel) {
		super("Gdiamond", rel, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return DiaT.body(rel, t, bound);
	}
}
