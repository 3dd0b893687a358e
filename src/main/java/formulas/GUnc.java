package formulas;

import java.util.List;

/**
 * GUNC: UNC for ground terms.
 */
public class GUnc extends Property {

	public GUnc() {
		super("GUNC", null, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return Unc.body(bound);
	}
}
