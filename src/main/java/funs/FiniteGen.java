package funs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generator over finitely many arities, or over the symbols of a given signature, whose
 * prefixes it hands out under the symbols' own names.
 */
public class FiniteGen extends SignatureGenerator {

	/**
	 * The given signature, <tt>null</tt> when the generator was built from arities.
	 */
	private final Signature signature;

	public FiniteGen(List<Integer> finitePart) {
		super(finitePart, Collections.<Integer>emptyList());
		this.signature = null;
	}

	public FiniteGen(Signature signature) {
		super(getArities(signature), Collections.<Integer>emptyList());
		this.signature = signature;
	}

	private static List<Integer> getArities(Signature signature) {
		List<Integer> arities = new ArrayList<Integer>();
		for (FunSymbol f : signature.getFuns())
			arities.add(f.getArity());
		return arities;
	}

	@Override
	public Signature getSignature(int k) {
		if (signature == null || k > signature.getFuns().size())
			return super.getSignature(k);
		Signature prefix = new Signature();
		for (FunSymbol f : signature.getFuns().subList(0, k))
			prefix.addFun(f);
		return prefix;
	}
}
