package funs;

import java.util.List;

public class InfiniteGen extends SignatureGenerator {

	public InfiniteGen(List<Integer> infinitePart) {
		throw new UnsupportedOperationException("not yet written");
	}
}
