package formulas;

import automata.RRnAutomaton;
import automata.WitnessGenerationException;

import decision.TermVarMap;

import funs.Signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import main.Config;
import main.Printing;

import trss.TRS;
import trss.Term;

/**
 * The existential quantification of a formula over term variables.
 */
public class Exists extends Formula {

	private final Formula formula;
	private final List<Integer> ids;

	public Exists(Formula formula, List<Integer> ids) {
		this.formula = formula;
		this.ids = new ArrayList<Integer>(ids);
	}

	public Exists(Formula formula, int id) {
		this(formula, List.of(id));
	}

	public Formula getFormula() {
		return formula;
	}

	public List<Integer> getIds() {
		return ids;
	}

	/**
	 * Projects the tracks of the quantified variables away. With witnesses on and a closed
	 * result, writes one tuple of the body's language.
	 */
	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		RRnAutomaton a = formula.getAutomaton(trss, signature);
		List<Integer> vars = new ArrayList<Integer>(formula.getFreeVars());
		int[] keep = new int[vars.size()];
		int nKeep = 0;
		for (int i = 0; i < vars.size(); i++)
			if (!ids.contains(vars.get(i)))
				keep[nKeep++] = i;
		if (nKeep == vars.size())
			return a;
		a.simplifyNeeded();
		if (nKeep == 0 && Config.isWitnesses())
			writeWitness(a, vars);
		a.project(Arrays.copyOf(keep, nKeep), signature);
		return a;
	}

	/**
	 * Writes one accepted tuple as lines "name = term", nothing if none is found.
	 */
	private static void writeWitness(RRnAutomaton a, List<Integer> vars) throws InterruptedException {
		try {
			Term[] terms = a.getWitnesses();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < terms.length; i++)
				text.append(TermVarMap.getName(vars.get(i)) + " = " + terms[i] + "\n");
			Printing.writeWitness(text.toString());
		} catch (WitnessGenerationException e) {
			// no witness found
		}
	}

	@Override
	public Formula normalize() {
		return new Exists(formula.normalize(), ids);
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		SortedSet<Integer> vars = new TreeSet<Integer>(formula.getFreeVars());
		vars.removeAll(ids);
		return vars;
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new Exists(formula.getRenamed(withoutBound(idMap, ids)), ids);
	}

	/**
	 * @param idMap a renaming
	 * @param ids bound ids
	 * @return the renaming without the bound ids
	 */
	static Map<Integer, Integer> withoutBound(Map<Integer, Integer> idMap, List<Integer> ids) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>(idMap);
		map.keySet().removeAll(ids);
		return map;
	}

	@Override
	public String toString() {
		return "exists " + quantified(ids, formula);
	}

	/**
	 * @param ids the quantified ids
	 * @param formula the body
	 * @return the names of the ids and the body, in parentheses unless it prints them itself
	 */
	static String quantified(List<Integer> ids, Formula formula) {
		List<String> names = ids.stream().map(TermVarMap::getName).toList();
		boolean parenthesized = formula instanceof And || formula instanceof Or
				|| formula instanceof Implication || formula instanceof Iff;
		return String.join(", ", names) + " " + (parenthesized ? formula : "(" + formula + ")");
	}
}
