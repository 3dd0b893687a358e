package formulas;

import java.util.List;

/**
 * GCR: CR(t) for all ground terms t.
 */
public class GCrAll extends Property {

	public GCrAll() {
		super("GCR", null, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return CrT.body(t, bound);
	}
}
