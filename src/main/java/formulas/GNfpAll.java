package formulas;

import java.util.List;

/**
 * GNFP: NFP(t) for all ground terms t.
 */
public class GNfpAll extends Property {

	public GNfpAll() {
		super("GNFP", null, null, false);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return NfpT.body(t, bound);
	}
}
