package formulas;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Com(I, J): all s, t, u ([I] s ->* t & [J] s ->* u => exists v ([J] t ->* v & [I] u ->* v)),
 * for terms with variables. LCom, GCom and GLCom are its variants.
 */
public class Com extends Property {

	private final List<Integer> indices1;
	private final List<Integer> indices2;

	/** the relation of the peak: ->* for commutation, -> for local commutation */
	private final RelationType left;

	public Com(List<Integer> indices1, List<Integer> indices2) {
		this("Com", indices1, indices2, RelationType.RStar, true);
	}

	public Com(int index1, int index2) {
		this(List.of(index1), List.of(index2));
	}

	/**
	 * @param name the name in the syntax of the parser
	 * @param indices1 the indices I
	 * @param indices2 the indices J
	 * @param left the relation of the peak: ->* for commutation, -> for local commutation
	 * @param overVariables whether the property is about terms with variables
	 */
	Com(String name, List<Integer> indices1, List<Integer> indices2, RelationType left, boolean overVariables) {
		super(name, null, null, overVariables);
		this.indices1 = indices1;
		this.indices2 = indices2;
		this.left = left;
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		int s = var(null, "s", bound), t1 = var(null, "t", bound), u = var(null, "u", bound);
		int v = fresh("v");
		Formula peak = new And(new Indexed(rel(left, s, t1), indices1), new Indexed(rel(left, s, u), indices2));
		Formula valley = new And(new Indexed(rel(RelationType.RStar, t1, v), indices2),
				new Indexed(rel(RelationType.RStar, u, v), indices1));
		return new Implication(peak, new Exists(valley, v));
	}

	/**
	 * Prints the name and the index lists in the syntax of the parser, for example "Com(0 1, 2)".
	 */
	@Override
	public String toString() {
		return super.toString() + "(" + indices1.stream().map(String::valueOf).collect(Collectors.joining(" "))
				+ ", " + indices2.stream().map(String::valueOf).collect(Collectors.joining(" ")) + ")";
	}
}
