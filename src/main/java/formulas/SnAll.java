package formulas;

import java.util.List;

/**
 * SN: SN(t) for all terms t with variables.
 */
public class SnAll extends Property {

	public SnAll() {
		super("SN", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return SnT.body(t, bound);
	}
}
