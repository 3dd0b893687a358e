package synthesis;

import automata.AutomataUtils;

import decision.CombinatoryUtils;
import decision.Decision;
import decision.UnsupportedTRSException;

import formulas.Formula;

import funs.FunSymbol;
import funs.Signature;
import funs.SignatureGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import main.Printing;

import trss.FunTerm;
import trss.Rule;
import trss.TRS;
import trss.Term;
import trss.Variable;
import trss.WronglyTypedTerm;

/**
 * Searches small TRSs that satisfy a formula.
 */
public class Synthesis {

	/**
	 * The binary symbol that joins both sides of a rule into one term, for the checks on the
	 * variables of the whole rule.
	 */
	private static final FunSymbol RULE_SYMBOL = new FunSymbol("rule", 2);

	private final Formula formula;
	private final SignatureGenerator sigGen;
	private final List<TRS> given;
	private final Signature givenSig;
	private final int minRules;
	private final int maxRules;
	private final int nVars;
	private final int termSize;
	private final int depth;
	private final boolean fixedSig;
	private final boolean opt;

	/**
	 * @param formula the formula the TRSs have to satisfy
	 * @param sigGen the generator of the signatures to search in
	 * @param given the TRSs that precede the candidate in the list handed to the decision
	 * @param givenSig the signature of the given TRSs
	 * @param minRules the least number of rules
	 * @param maxRules the largest number of rules
	 * @param nVars the number of variables x0, x1, ... the terms may use
	 * @param termSize the largest number of symbols (variables included) of a term
	 * @param depth the largest depth of a term, -1 for no bound
	 * @param fixedSig whether a TRS has to use every symbol of the signature
	 * @param opt whether the search stops after the first number of rules that gave a result
	 */
	public Synthesis(Formula formula, SignatureGenerator sigGen, List<TRS> given, Signature givenSig, int minRules,
			int maxRules, int nVars, int termSize, int depth, boolean fixedSig, boolean opt) {
		this.formula = formula;
		this.sigGen = sigGen;
		this.given = given;
		this.givenSig = givenSig;
		this.minRules = minRules;
		this.maxRules = maxRules;
		this.nVars = nVars;
		this.termSize = termSize;
		this.depth = depth;
		this.fixedSig = fixedSig;
		this.opt = opt;
	}

	/**
	 * Runs the search until it is done or the thread is interrupted. Every TRS that satisfies the
	 * formula is written with {@link Printing#writeSynthesis(String)}.
	 * 
	 * @throws InterruptedException if the thread was interrupted
	 */
	public void synthesize() throws InterruptedException {
		Signature sig;
		String printed = formula.toString();
		for (int k = 1; (sig = sigGen.getSignature(k)) != null; k++) {
			Signature decisionSig = new Signature();
			for (FunSymbol f : givenSig.getFuns())
				decisionSig.addFun(f);
			for (FunSymbol f : sig.getFuns())
				decisionSig.addFun(f);
			// Constants that the formula names are not interchangeable with the others.
			List<Term> consts = new ArrayList<Term>();
			for (FunSymbol f : sig.getFuns())
				if (f.getArity() == 0
						&& !Pattern.compile("(?<!\\w)" + Pattern.quote(f.getName()) + "(?!\\w)").matcher(printed).find())
					consts.add(newTerm(f));
			List<Rule> rules = getRules(sig);
			boolean found = false;
			for (int n = minRules; n <= maxRules && n <= rules.size(); n++) {
				List<Integer> indices = new ArrayList<Integer>();
				for (int i = 0; i < n; i++)
					indices.add(i);
				while (true) {
					AutomataUtils.checkInterrupted();
					List<Rule> chosen = new ArrayList<Rule>(n);
					for (int i : indices)
						chosen.add(rules.get(i));
					TRS trs = new TRS(chosen);
					if (isNew(trs, sig, k, consts) && holds(trs, decisionSig)) {
						Printing.writeSynthesis(toFileSyntax(trs));
						found = true;
					}
					try {
						indices = CombinatoryUtils.getNextSorted(indices, rules.size() - 1, 0, false).getFirst();
					} catch (NoSuchElementException e) {
						break;
					}
				}
				if (opt && found)
					return;
			}
		}
	}

	/**
	 * Checks that the TRS is no renaming of another one: past the first signature it must use the
	 * newest symbol of the k-th signature (with fixedSig every symbol, in every signature), else it
	 * was met with a smaller signature, and it must be canonical w.r.t. the order of the constants
	 * that the formula does not name.
	 * So the empty TRS is tried once, with the first signature, and not at all with fixedSig.
	 */
	private boolean isNew(TRS trs, Signature sig, int k, List<Term> consts) {
		List<FunSymbol> funs = sig.getFuns();
		if (fixedSig) {
			for (FunSymbol f : funs)
				if (!trs.containsFun(f))
					return false;
		} else if (k > 1 && !trs.containsFun(funs.get(k - 1))) {
			return false;
		}
		return consts.isEmpty() || trs.isCanonical(consts);
	}

	/**
	 * Decides the formula for the given TRSs followed by the candidate.
	 * 
	 * @return <tt>false</tt> also if the candidate is not supported
	 */
	private boolean holds(TRS trs, Signature decisionSig) throws InterruptedException {
		List<TRS> trss = new ArrayList<TRS>(given);
		trss.add(trs);
		try {
			return new Decision(formula, trss, decisionSig).decide();
		} catch (UnsupportedTRSException e) {
			return false;
		}
	}

	/**
	 * Builds every rule over the signature: the left side is no variable, no variable occurs twice
	 * and the variables are numbered in the order of their first occurrence.
	 */
	private List<Rule> getRules(Signature sig) throws InterruptedException {
		List<Term> terms = new ArrayList<Term>();
		for (List<Term> termsOfSize : getTerms(sig))
			terms.addAll(termsOfSize);
		List<Rule> rules = new ArrayList<Rule>();
		for (Term lhs : terms) {
			AutomataUtils.checkInterrupted();
			if (lhs.isVariable())
				continue;
			for (Term rhs : terms) {
				Term both = newTerm(RULE_SYMBOL, lhs, rhs);
				if (both.isLinear() && both.hasCorrectVars())
					rules.add(new Rule(lhs, rhs));
			}
		}
		return rules;
	}

	/**
	 * Builds the terms over the signature and the variables with at most termSize symbols and
	 * depth at most depth.
	 * 
	 * @return the list whose entry s holds the terms of size s
	 */
	private List<List<Term>> getTerms(Signature sig) throws InterruptedException {
		List<List<Term>> terms = new ArrayList<List<Term>>();
		terms.add(new ArrayList<Term>());
		for (int size = 1; size <= termSize; size++) {
			AutomataUtils.checkInterrupted();
			List<Term> termsOfSize = new ArrayList<Term>();
			if (size == 1)
				for (int i = 0; i < nVars; i++)
					termsOfSize.add(new Variable(i));
			for (FunSymbol f : sig.getFuns()) {
				for (List<Integer> argSizes : CombinatoryUtils.generateCombisSum(f.getArity(), size - 1)) {
					List<List<Term>> argTerms = new ArrayList<List<Term>>();
					for (int argSize : argSizes)
						argTerms.add(terms.get(argSize));
					for (List<Term> args : CombinatoryUtils.generateCombinations(argTerms)) {
						Term term = newTerm(f, args.toArray(new Term[0]));
						if (depth == -1 || term.getDepth() <= depth)
							termsOfSize.add(term);
					}
				}
			}
			terms.add(termsOfSize);
		}
		return terms;
	}

	private static Term newTerm(FunSymbol f, Term... args) {
		try {
			return new FunTerm(f, args);
		} catch (WronglyTypedTerm e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the TRS in the syntax of TRS files: the variables it uses, then its rules.
	 */
	private static String toFileSyntax(TRS trs) {
		int nUsed = 0;
		StringBuilder str = new StringBuilder();
		for (Rule rule : trs.getRules()) {
			nUsed = Math.max(nUsed, rule.getLhs().getVars().size() + rule.getRhs().getVars().size());
			str.append("  " + rule + "\n");
		}
		StringBuilder vars = new StringBuilder();
		if (nUsed > 0) {
			vars.append("(VAR");
			for (int i = 0; i < nUsed; i++)
				vars.append(" x" + i);
			vars.append(")\n");
		}
		return vars + "(RULES\n" + str + ")\n";
	}
}
