package formulas;

import java.util.List;

/**
 * GLCom(I, J): LCom(I, J) for ground terms.
 */
public class GLCom extends Property {

	private final List<Integer> indices1;
	private final List<Integer> indices2;

	public GLCom(List<Integer> indices1, List<Integer> indices2) {
		super("GLCom", null, null, false);
		this.indices1 = indices1;
		this.indices2 = indices2;
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return Com.body(indices1, indices2, RelationType.RRel, bound);
	}

	@Override
	public String toString() {
		return "GLCom" + Com.toString(indices1, indices2);
	}
}
