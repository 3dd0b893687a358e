package formulas;

import java.util.List;

/**
 * NFP: NFP(t) for all terms t with variables.
 */
public class NfpAll extends Property {

	public NfpAll() {
		super("NFP", null, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return NfpT.body(t, bound);
	}
}
