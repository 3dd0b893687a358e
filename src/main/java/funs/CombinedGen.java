package funs;

import java.util.List;

public class CombinedGen extends SignatureGenerator {

	public CombinedGen(List<Integer> finitePart, List<Integer> infinitePart) {
		throw new UnsupportedOperationException("not yet written");
	}
}
