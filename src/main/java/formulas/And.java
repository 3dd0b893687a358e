package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import main.Config;

import trss.TRS;

/**
 * The conjunction of formulas. Also holds what the connectives share: computing the automata of
 * their operands, in parallel when multithreaded decision is on, and cylindrifying them to a
 * common set of free variables.
 */
public class And extends Formula {

	private final List<Formula> formulas;

	public And(List<Formula> formulas) {
		this.formulas = new ArrayList<Formula>(formulas);
	}

	public And(Formula f, Formula g) {
		this(List.of(f, g));
	}

	public List<Formula> getFormulas() {
		return formulas;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		List<RRnAutomaton> automata = getCylindrified(formulas, trss, signature);
		RRnAutomaton a = automata.get(0);
		for (int i = 1; i < automata.size(); i++)
			a.intersect(automata.get(i), signature.onlyConstants());
		return a;
	}

	/**
	 * Computes the automata of the formulas, each on a thread of its own when multithreaded
	 * decision is on, and cylindrifies each to the union of their free variables.
	 * 
	 * @param formulas the formulas
	 * @param trss the TRSs
	 * @param signature the signature
	 * @return one automaton per formula, all with one track per variable of the union
	 * @throws InterruptedException if the computation was interrupted
	 */
	static List<RRnAutomaton> getCylindrified(List<Formula> formulas, List<TRS> trss, Signature signature)
			throws InterruptedException {
		List<RRnAutomaton> automata = getAutomata(formulas, trss, signature);
		SortedSet<Integer> allVars = getFreeVars(formulas);
		for (int i = 0; i < formulas.size(); i++) {
			SortedSet<Integer> vars = formulas.get(i).getFreeVars();
			int pos = 0;
			for (Integer id : allVars) {
				if (!vars.contains(id))
					automata.get(i).cylindrify(pos, signature);
				pos++;
			}
		}
		return automata;
	}

	/**
	 * An interrupt of the calling thread is passed on to every worker.
	 */
	private static List<RRnAutomaton> getAutomata(List<Formula> formulas, List<TRS> trss, Signature signature)
			throws InterruptedException {
		int n = formulas.size();
		List<RRnAutomaton> automata = new ArrayList<RRnAutomaton>(n);
		if (!Config.isMultithreadedDecision() || n == 1) {
			for (Formula formula : formulas)
				automata.add(formula.getAutomaton(trss, signature));
			return automata;
		}
		RRnAutomaton[] results = new RRnAutomaton[n];
		Throwable[] errors = new Throwable[n];
		Thread[] workers = new Thread[n];
		for (int i = 0; i < n; i++) {
			final int index = i;
			workers[i] = new Thread(() -> {
				try {
					results[index] = formulas.get(index).getAutomaton(trss, signature);
				} catch (Throwable e) {
					errors[index] = e;
				}
			});
			workers[i].setDaemon(true);
			workers[i].start();
		}
		try {
			for (int i = 0; i < n; i++) {
				workers[i].join();
				if (errors[i] != null)
					break;
			}
		} finally {
			for (Thread worker : workers)
				worker.interrupt();
		}
		// A worker's own failure counts before the interrupts that it caused in the others.
		for (Throwable error : errors) {
			if (error instanceof RuntimeException)
				throw (RuntimeException) error;
			if (error instanceof Error)
				throw (Error) error;
		}
		for (Throwable error : errors)
			if (error != null)
				throw new InterruptedException();
		for (RRnAutomaton a : results)
			automata.add(a);
		return automata;
	}

	/**
	 * @param formulas formulas
	 * @return the union of their free variables
	 */
	static SortedSet<Integer> getFreeVars(List<Formula> formulas) {
		SortedSet<Integer> vars = new TreeSet<Integer>();
		for (Formula formula : formulas)
			vars.addAll(formula.getFreeVars());
		return vars;
	}

	@Override
	public Formula normalize() {
		return new And(formulas.stream().map(Formula::normalize).toList());
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		return getFreeVars(formulas);
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return new And(formulas.stream().map(f -> f.getRenamed(idMap)).toList());
	}

	@Override
	public String toString() {
		return "(" + String.join(" & ", formulas.stream().map(Formula::toString).toList()) + ")";
	}
}
