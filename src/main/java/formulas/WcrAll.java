package formulas;

import java.util.List;

/**
 * WCR: WCR(t) for all terms t with variables.
 */
public class WcrAll extends Property {

	public WcrAll() {
		super("WCR", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return WcrT.body(t, bound);
	}
}
