package funs;

import java.util.List;

/**
 * A generator that hands out the finite part once, then repeats the infinite part without end.
 */
public class CombinedGen extends SignatureGenerator {

	public CombinedGen(List<Integer> finitePart, List<Integer> infinitePart) {
		super(finitePart, infinitePart);
	}
}
