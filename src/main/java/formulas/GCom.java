package formulas;

import java.util.List;

/**
 * GCom(I, J): Com(I, J) for ground terms.
 */
public class GCom extends Property {

	private final List<Integer> indices1;
	private final List<Integer> indices2;

	public GCom(List<Integer> indices1, List<Integer> indices2) {
		super("GCom", null, null, false);
		this.indices1 = indices1;
		this.indices2 = indices2;
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return Com.body(indices1, indices2, RelationType.RStar, bound);
	}

	@Override
	public String toString() {
		return "GCom" + Com.toString(indices1, indices2);
	}
}
