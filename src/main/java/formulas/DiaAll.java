package formulas;

import java.util.List;

/**
 * diamond(rel): diamond(rel, t) for all terms t with variables.
 */
public class DiaAll extends Property {

	public DiaAll(Formula rel) {
		super("diamond", rel, null, true);
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return DiaT.body(rel, t, bound);
	}
}
