package funs;

import java.util.List;

/**
 * A sequence of arities: the finite part, then the infinite part repeated without end.
 */
public abstract class SignatureGenerator {

	public List<Integer> getFinitePart() {
		throw new UnsupportedOperationException("not yet written");
	}

	public List<Integer> getInfinitePart() {
		throw new UnsupportedOperationException("not yet written");
	}
}
