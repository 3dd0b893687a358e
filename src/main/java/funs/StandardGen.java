package funs;

import java.util.List;

public class StandardGen extends SignatureGenerator {

	public StandardGen() {
		throw new UnsupportedOperationException("not yet written");
	}
}
