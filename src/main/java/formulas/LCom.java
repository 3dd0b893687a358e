package formulas;

import java.util.List;

/**
 * LCom(I, J): Com(I, J) with -> for ->* on the left, for terms with variables.
 */
public class LCom extends Property {

	private final List<Integer> indices1;
	private final List<Integer> indices2;

	public LCom(List<Integer> indices1, List<Integer> indices2) {
		super("LCom", null, null, true);
		this.indices1 = indices1;
		this.indices2 = indices2;
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return Com.body(indices1, indices2, RelationType.RRel, bound);
	}

	@Override
	public String toString() {
		return "LCom" + Com.toString(indices1, indices2);
	}
}
