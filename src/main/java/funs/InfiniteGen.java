package funs;

import java.util.Collections;
import java.util.List;

/**
 * A generator that repeats the given arities without end.
 */
public class InfiniteGen extends SignatureGenerator {

	public InfiniteGen(List<Integer> infinitePart) {
		super(Collections.<Integer>emptyList(), infinitePart);
	}
}
