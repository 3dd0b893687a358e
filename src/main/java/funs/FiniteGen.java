package funs;

import java.util.List;

public class FiniteGen extends SignatureGenerator {

	public FiniteGen(List<Integer> finitePart) {
		throw new UnsupportedOperationException("not yet written");
	}

	public FiniteGen(Signature signature) {
		throw new UnsupportedOperationException("not yet written");
	}
}
