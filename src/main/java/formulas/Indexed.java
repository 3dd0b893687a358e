/*
 * Selects TRSs from the list by index, merges them into one union TRS and evaluates the wrapped
 * formula on the list that Utils.getTRSList builds from that union. Free variables and renaming
 * pass straight through to the wrapped formula, while the indices are copied at construction and
 * kept as they are.
 */
package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import main.Utils;

import trss.TRS;

/**
 * A formula evaluated for the union of the TRSs with the given indices.
 */
public class Indexed extends Formula {

	private final Formula formula;
	private final List<Integer> indices;

	public Indexed(Formula formula, List<Integer> indices) {
		this.formula = formula;
		this.indices = new ArrayList<Integer>(indices);
	}

	public Formula getFormula() {
		return formula;
	}

	public List<Integer> getIndices() {
		return indices;
	}

	/**
	 * @throws RuntimeException if the list lacks an index
	 */
	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		List<TRS> selected = new ArrayList<TRS>();
		// Each index is checked only against the size of the list, and a repeated index adds the
		// same TRS again. For example, indices [0, 2] with two TRSs given throw on 2.
		for (int index : indices) {
			if (index >= trss.size())
				throw new RuntimeException("There is no TRS with index " + index + ": only "
						+ trss.size() + " TRS(s) given!");
			selected.add(trss.get(index));
		}
		return formula.getAutomaton(Utils.getTRSList(Utils.getUnionTRS(selected)), signature);
	}

	@Override
	public Formula normalize() {
		return new Indexed(formula.normalize(), indices);
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return formula.getFreeVars();
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Indexed(formula.getRenamed(idMap), indices);
	}

	@Override
	public String toString() {
		// Prints the indices comma-joined without spaces, for example "[0,2] " followed by the
		// body.
		return "[" + String.join(",", indices.stream().map(String::valueOf).toList()) + "] " + formula;
	}
}
