package formulas;

import java.util.List;

/**
 * GWCR: WCR(t) for all ground terms t.
 */
public class GWcrAll extends Property {

	public GWcrAll() {
		super("GWCR", null, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return WcrT.body(t, bound);
	}
}
