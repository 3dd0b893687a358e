package formulas;

import java.util.List;

/**
 * WN: WN(t) for all terms t with variables.
 */
public class WnAll extends Property {

	public WnAll() {
		super("WN", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return WnT.body(t, bound);
	}
}
