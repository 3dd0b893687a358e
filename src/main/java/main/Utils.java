package main;

import funs.FunSymbol;

import java.util.LinkedList;
import java.util.List;

import trss.TRS;

public class Utils {

	/**
	 * Returns one new TRS holding every rule of the given TRSs once, in order.
	 */
	public static TRS getUnionTRS(List<TRS> trss) {
		TRS union = new TRS();
		for (TRS trs : trss)
			union.addRules(trs.getRules());
		return union;
	}

	public static List<TRS> getTRSList(TRS trs) {
		List<TRS> trss = new LinkedList<TRS>();
		trss.add(trs);
		return trss;
	}

	/**
	 * Returns the largest arity of the given symbols, 0 for none.
	 */
	public static int getMaxArity(FunSymbol[] fs) {
		int max = 0;
		for (FunSymbol f : fs)
			max = Math.max(max, f.getArity());
		return max;
	}
}
