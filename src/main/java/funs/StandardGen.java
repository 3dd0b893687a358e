package funs;

import java.util.Arrays;
import java.util.Collections;

/**
 * The generator used when none is given: the arities 0 1 2 repeated without end.
 */
public class StandardGen extends SignatureGenerator {

	public StandardGen() {
		super(Collections.<Integer>emptyList(), Arrays.asList(0, 1, 2));
	}
}
