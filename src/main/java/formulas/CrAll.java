package formulas;

import java.util.List;

/**
 * CR: CR(t) for all terms t with variables.
 */
public class CrAll extends Property {

	public CrAll() {
		super("CR", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return CrT.body(t, bound);
	}
}
