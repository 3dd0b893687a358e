package formulas;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Com(I, J): all s, t, u ([I] s ->* t & [J] s ->* u => exists v ([J] t ->* v & [I] u ->* v)),
 * for terms with variables.
 */
public class Com extends Property {

	private final List<Integer> indices1;
	private final List<Integer> indices2;

	public Com(List<Integer> indices1, List<Integer> indices2) {
		super("Com", null, null, true);
		this.indices1 = indices1;
		this.indices2 = indices2;
	}

	public Com(int index1, int index2) {
		this(List.of(index1), List.of(index2));
	}

	@Override
	Formula getBody(Integer t, List<Integer> bound) {
		return body(indices1, indices2, RelationType.RStar, bound);
	}

	@Override
	public String toString() {
		return "Com" + toString(indices1, indices2);
	}

	/**
	 * @param left the relation of both TRSs on the left: ->* for commutation, -> for local
	 * commutation
	 * @see Property#getBody(Integer, List)
	 */
	static Formula body(List<Integer> indices1, List<Integer> indices2, RelationType left,
			List<Integer> bound) {
		int s = var(null, "s", bound), t = var(null, "t", bound), u = var(null, "u", bound);
		int v = fresh("v");
		Formula peak = new And(new Indexed(rel(left, s, t), indices1), new Indexed(rel(left, s, u), indices2));
		Formula valley = new And(new Indexed(rel(RelationType.RStar, t, v), indices2),
				new Indexed(rel(RelationType.RStar, u, v), indices1));
		return new Implication(peak, new Exists(valley, v));
	}

	/**
	 * @return the index lists in the syntax of the parser, for example "(0 1, 2)"
	 */
	static String toString(List<Integer> indices1, List<Integer> indices2) {
		return "(" + indices1.stream().map(String::valueOf).collect(Collectors.joining(" ")) + ", "
				+ indices2.stream().map(String::valueOf).collect(Collectors.joining(" ")) + ")";
	}
}
