package formulas;

import java.util.List;

/**
 * LCom(I, J): Com(I, J) with -> for ->* on the left, for terms with variables.
 */
public class LCom extends Com {

	public LCom(List<Integer> indices1, List<Integer> indices2) {
		super("LCom", indices1, indices2, RelationType.RRel, true);
	}
}
