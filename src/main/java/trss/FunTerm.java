/*
 * Represents a term headed by a function symbol over an array of argument terms, checking at
 * construction that the arity and argument sorts agree with the symbol's declared sort. Structural
 * queries such as variables, linearity, groundness, depth and matching recurse through the
 * arguments and combine the children's answers. addRulesForNF walks the term bottom-up, sharing a
 * map from handled subterms to automaton states and emitting one rule per new irreducible subterm.
 * Renaming and signature mapping rebuild the term through the checking constructor, and
 * equals/hashCode compare symbol and arguments structurally, so equal subterms share one map
 * entry.
 */
package trss;

import automata.RRnRule;
import automata.RRnState;

import funs.FunSymbol;
import funs.Signature;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.Pair;

import sorts.AtomType;
import sorts.Sort;

public class FunTerm extends Term {

	private final FunSymbol f;
	private final Term [] args;

	/**
	 * Builds a constant; a symbol of non-zero arity is rejected before the empty argument array is
	 * created.
	 */
	public FunTerm(FunSymbol f) throws WronglyTypedTerm {
		this.f = f;
		if (f.getArity() != 0)
			throw new WronglyTypedTerm("The function symbol \"" + f + "\" is used with inconsistent arities " +
					"(" + f.getArity() + " and " + 0 + ")!\n");

		this.args = new Term [0];
	}

	/**
	 * Stores the given array itself, not a copy. Argument sorts are checked position by position
	 * against the symbol's declared argument sorts, and variable arguments skip the check, so a
	 * variable may sit at any position: for f : A × B → C, f(x, b) passes when b has sort B, while
	 * f(b, x) fails.
	 */
	public FunTerm(FunSymbol f, Term... args) throws WronglyTypedTerm {
		int arity = args.length;
		this.f = f;
		this.args = args;
		Sort[] argSorts = f.getSort().getArgs();
		if (arity != argSorts.length)
			throw new WronglyTypedTerm("The function symbol \"" + f + "\" is used with inconsistent arities " +
					"(" + arity + " and " + argSorts.length + ")!\n");

		for (int i = 0; i < arity; i ++)
			if (!args[i].isVariable() && !args[i].getSort().equals(argSorts[i]))
				throw new WronglyTypedTerm("The function symbol \"" + f + "\" is used with inconsistent argument sorts!\n");
	}

	public FunTerm(FunSymbol f, List<Term> args) throws WronglyTypedTerm{
		this (f,args.toArray(new Term[0]));
	}

	@Override
	public Set<Integer> getVars() {
		Set<Integer> vars = new HashSet<>();
		for (Term term : args)
			vars.addAll(term.getVars());
		return vars;
	}

	/**
	 * Fails when any argument is nonlinear or when two arguments share a variable; f(x, g(x)) is
	 * rejected at the second argument because x is already in the set.
	 */
	@Override
	public boolean isLinear() {
		Set<Integer> vars = new HashSet<>();
		for (Term term : args) {
			if (!term.isLinear())
				return false;
			Set<Integer> newVars = term.getVars();
			for (Integer var : newVars)
				if (!vars.add(var))
					return false;
		}
		return true;
	}

	@Override
	public boolean isGround() {
		for (Term term : args)
			if (!term.isGround())
				return false;
		return true;
	}

	@Override
	public int getDepth() {
		// Starting from -1 gives a constant depth 0; with c a constant, g(c) has depth 1 and
		// f(g(c), c) has depth 2.
		int maxDepth = -1;
		for (Term term : args) {
			int depth = term.getDepth();
			if (depth > maxDepth)
				maxDepth = depth;
		}
		return maxDepth + 1;
	}

	@Override
	public boolean instanceOf (Term t) {
		if (t.isVariable())
			return true;
		FunTerm tFun = (FunTerm) t;
		if (!tFun.getF().equals(f))
			return false;
		Term[] argsT = tFun.getArgs();
		for (int i = 0; i < args.length; i++)
			if (!args[i].instanceOf(argsT[i]))
				return false;
		return true;
	}

	@Override
	public boolean hasCorrectVars () {
		return hasCorrectVarsHelper(0).getFirst();
	}

	@Override
	protected Pair<Boolean,Integer> hasCorrectVarsHelper(Integer currentID) {
		for (Term t : args) {
			Pair<Boolean, Integer> result = t.hasCorrectVarsHelper(currentID);
			if (!result.getFirst())
				return new Pair<>(false, 0);
			else
				currentID = result.getSecond();
		}
		return new Pair<> (true, currentID);
	}

	@Override
	public boolean isConstant () {
		if (args.length == 0)
			return true;
		else
			return false;
	}

	@Override
	public void countConsts(List<Term> consts, List<Integer> constCount, List<Term> occs) {
		// Every constant occurrence must already be listed in consts, with constCount holding its
		// count at the same index.
		if (isConstant()) {
			int i = consts.indexOf(this);
			constCount.set(i,constCount.get(i) + 1);
			occs.add(this);
		}
		else {
			for (Term arg : args) {
				arg.countConsts(consts, constCount, occs);
			}
		}
	}

	public FunSymbol getF() {
		return f;
	}

	/**
	 * Returns the stored array, so writing into it changes this term and its hash code.
	 */
	public Term[] getArgs() {
		return args;
	}

	/**
	 * Returns the state for this term and whether the term or any subterm matches some left-hand
	 * side in lhss.
	 */
	@Override
	public Pair<RRnState, Boolean> addRulesForNF(Sort sort, Map<Term, RRnState> map, Map<Sort,RRnState> varStates, Set<Term> lhss, Set<RRnRule> newRules) {
		// A term already in the map returns its state without adding rules, so equal subterms
		// share one state.
		if (map.containsKey(this))
	   		return new Pair<>(map.get(this), false);
	   	// call function for every argument
	   	RRnState[] states = new RRnState[args.length];
	   	Sort[] argSorts = getArgSorts();
	   	boolean instanceOfLhs = false;
	   	for (int i = 0; i < states.length; i++) {
	   		Pair<RRnState,Boolean> result = args[i].addRulesForNF(argSorts[i], map, varStates, lhss,newRules);
	   		states[i] = result.getFirst();
	   		instanceOfLhs = instanceOfLhs || result.getSecond();
	   	}
	   	// if no argument is an instance of some lhs, check if this term is
	   	if (!instanceOfLhs) {
	   		for (Term lhs : lhss) {
	   			if (instanceOf(lhs))
	   				instanceOfLhs = true;
	   		}
	   	}
	   	// A reducible term gets no state and is not stored in the map; callers receive null with
	   	// true and stop building rules above it, so the null states of reducible arguments are
	   	// never used in a rule.
	   	if (instanceOfLhs)
	   		return new Pair<>(null, true);
	   	// create a new state for this term
		RRnState r = new RRnState(map.size(),true);
		// add new rule
		map.put(this, r);
		// r was given the map size taken before the put as its first constructor argument, and
		// that size grows by one with each new term; the rule reads this symbol over the argument
		// states into r.
		FunSymbol[] fs = {f};
		newRules.add(new RRnRule(fs,states,r));
		return new Pair<>(r, false);
	}

	@Override
	public boolean containsFun (FunSymbol f) {
		if (this.f.equals(f))
			return true;
		for (Term arg : args)
			if (arg.containsFun(f))
				return true;
		return false;
	}

	@Override
	public void collectVarSorts(Set<Sort> varSorts) {
		// Variable arguments contribute the sort that f declares for their position; other
		// arguments are searched recursively.
		Sort[] argSorts = f.getSort().getArgs();
		for (int i = 0; i < args.length; i++)
			if (args[i].isVariable())
				varSorts.add(argSorts[i]);
			else
				args[i].collectVarSorts(varSorts);
	}

	@Override
	public Sort getSort () {
		return f.getSort().getRhs();
	}

	public Sort[] getArgSorts () {
		return f.getSort().getArgs();
	}

	/**
	 * Every symbol in the term must have an entry in funsMap whose sort still fits the arguments;
	 * a mismatch surfaces as a RuntimeException wrapping WronglyTypedTerm.
	 */
	@Override
	public FunTerm getRenamed (Map<FunSymbol,FunSymbol> funsMap) {
		FunSymbol newF = funsMap.get(f);
		int arity = args.length;
		Term[] newArgs = new Term[arity];
		for (int i = 0; i < arity; i++) {
			newArgs[i] = args[i].getRenamed(funsMap);
		}
		try {
			return new FunTerm(newF, newArgs);
		} catch (WronglyTypedTerm e) {
			throw new RuntimeException("Failed to rename the term " + this + "!", e);
		}
	}

	/**
	 * Looks symbols up by name in the given signature, so the result uses that signature's symbol
	 * objects and sorts.
	 */
	@Override
	public FunTerm getCorrespTerm(Signature mostGeneralSig) {
		FunSymbol newF = mostGeneralSig.getFun(f.getName());
		int arity = args.length;
		Term[] newArgs = new Term[arity];
		for (int i = 0; i < arity; i++) {
			newArgs[i] = args[i].getCorrespTerm(mostGeneralSig);
		}
		try {
			return new FunTerm(newF, newArgs);
		} catch (WronglyTypedTerm e) {
			throw new RuntimeException("Failed to get the term corresponding to the most general signature!", e);
		}
	}

	/**
	 * The entry's last element is the result sort: for an entry [A, B, C] this returns C, and
	 * getArgSortsSimpleSig returns [A, B].
	 */
	@Override
	public Sort getSortSimpleSig(Map<String, AtomType[]> simpleSig) {
		if (!simpleSig.containsKey(f.getName()))
			throw new RuntimeException("Failed to get the sort corresponding to the given signature!");
		AtomType[] simpleSort = simpleSig.get(f.getName());
		return simpleSort[simpleSort.length-1];
	}

	public List<AtomType> getArgSortsSimpleSig(Map<String, AtomType[]> simpleSig) {
		if (!simpleSig.containsKey(f.getName()))
			throw new RuntimeException("Failed to get the sort corresponding to the given signature!");
		AtomType[] simpleSort = simpleSig.get(f.getName());
		List<AtomType> argSorts = new LinkedList<>();
		for (int i = 0; i < simpleSort.length-1; i++)
			argSorts.add(simpleSort[i]);
		return argSorts;
	}

	/**
	 * Combines the arguments and symbol exactly as equals compares them, so equal terms get equal
	 * hash codes as map keys in addRulesForNF.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(args);
		result = prime * result + ((f == null) ? 0 : f.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FunTerm other = (FunTerm) obj;
		if (!Arrays.equals(args, other.args))
			return false;
		if (f == null) {
			if (other.f != null)
				return false;
		} else if (!f.equals(other.f))
			return false;
		return true;
	}


	@Override
	public String toString () {
		// Constants print their bare name, others the symbol followed by the arguments, e.g. f(a,
		// g(b)); args[0] exists here because a non-constant has at least one argument.
		if (this.isConstant())
			return f.getName();
		StringBuilder str = new StringBuilder(f + "(" + args[0]);
		for (int i = 1; i < args.length; i++)
			str.append(", " + args[i]);
		return str + ")";
	}

}
