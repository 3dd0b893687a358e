package funs;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of arities: the finite part, then the infinite part repeated without end. It hands
 * out the growing signatures of the synthesis: the k-th holds symbols for the first k arities,
 * named c0, c1, ... (arity 0), g0, ... (arity 1), f0, ... (arity 2) and h0, ... (larger arities).
 */
public abstract class SignatureGenerator {

	private static final String[] PREFIXES = {"c", "g", "f", "h"};

	private final List<Integer> finitePart;
	private final List<Integer> infinitePart;

	/**
	 * @param finitePart the arities handed out once, first
	 * @param infinitePart the arities repeated after the finite part; empty for no repetition
	 */
	protected SignatureGenerator(List<Integer> finitePart, List<Integer> infinitePart) {
		this.finitePart = new ArrayList<Integer>(finitePart);
		this.infinitePart = new ArrayList<Integer>(infinitePart);
	}

	public List<Integer> getFinitePart() {
		return finitePart;
	}

	public List<Integer> getInfinitePart() {
		return infinitePart;
	}

	/**
	 * Computes the signature of the first k arities of the sequence.
	 * 
	 * @param k the number of symbols
	 * @return the signature, <tt>null</tt> if the sequence holds fewer than k arities
	 */
	public Signature getSignature(int k) {
		if (infinitePart.isEmpty() && k > finitePart.size())
			return null;
		Signature sig = new Signature();
		int[] counters = new int[PREFIXES.length];
		for (int i = 0; i < k; i++) {
			int arity = i < finitePart.size() ? finitePart.get(i)
					: infinitePart.get((i - finitePart.size()) % infinitePart.size());
			int kind = Math.min(arity, PREFIXES.length - 1);
			sig.addFun(new FunSymbol(PREFIXES[kind] + counters[kind]++, arity));
		}
		return sig;
	}
}
