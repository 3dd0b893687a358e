package formulas;

import java.util.List;

/**
 * GLCom(I, J): LCom(I, J) for ground terms.
 */
public class GLCom extends Com {

	public GLCom(List<Integer> indices1, List<Integer> indices2) {
		super("GLCom", indices1, indices2, RelationType.RRel, false);
	}
}
