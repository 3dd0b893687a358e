package formulas;

import java.util.List;

/**
 * GCom(I, J): Com(I, J) for ground terms.
 */
public class GCom extends Com {

	public GCom(List<Integer> indices1, List<Integer> indices2) {
		super("GCom", indices1, indices2, RelationType.RStar, false);
	}
}
