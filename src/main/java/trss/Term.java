package trss;

import automata.RRnRule;
import automata.RRnState;

import funs.FunSymbol;
import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.Set;

import main.Pair;

import sorts.AtomType;
import sorts.NeutralType;
import sorts.Sort;

/**
 * A common ancestor of trss: FunTerms and Variables.
 * 
 */
public abstract class Term {

	/**
	 * This method collects IDs of the variables occurring in the given term.
	 * 
	 * @return Set of the variables IDs
	 */
	public abstract Set<Integer> getVars();

	/**
	 * This method checks whether the {@code Term} is linear.
	 * 
	 * @return <tt>true</tt> if the {@code Term} is linear, <tt>false</tt> otherwise
	 */
	public abstract boolean isLinear();

	/**
	 * This method checks whether the {@code Term} is ground.
	 * 
	 * @return <tt>true</tt> if the {@code Term} is ground, <tt>false</tt> otherwise
	 */
	public abstract boolean isGround();

	/**
	 * This method computes the depth of the {@link Term} (maximal depth of subterms).
	 * 
	 * @return the depth of the {@link Term}
	 */
	public int getDepth() {
		// Defaults to 0, so a term without subterms has depth 0.
		return 0;
	}

	/**
	 * This method checks whether the given term is instance of this term.
	 * 
	 * @param t Term to instantiate this term
	 * @return <tt>true</tt> if the given term is instance of this term, <tt>false</tt> otherwise
	 */
	public abstract boolean instanceOf(Term t);

	/**
	 * This method checks whether the variables are displayed from x0 on and incrementally at their first occurrence.
	 * 
	 * @return <tt>true</tt> if the variables are displayed in the correct order, <tt>false</tt> otherwise
	 */
	public abstract boolean hasCorrectVars();

	/**
	 * Takes the ID expected next and returns whether the check held along with the next expected
	 * ID. For variable x0 with 0 passed in, the result is (true, 1).
	 */
	protected abstract Pair<Boolean, Integer> hasCorrectVarsHelper(Integer n);

	/**
	 * This method checks whether the {@code Term} is constant.
	 * 
	 * @return <tt>true</tt> if the {@code Term} is constant, <tt>false</tt> otherwise
	 */
	public boolean isConstant() {
		// Defaults to false. Only a subclass that overrides this is a constant for isARS and
		// countConsts.
		return false;
	}

	/**
	 * This method checks whether the {@code Term} is single variable.
	 * 
	 * @return <tt>true</tt> if the {@code Term} is single variable, <tt>false</tt> otherwise
	 */
	public boolean isVariable() {
		return false;
	}

	/**
	 * This function counts the occurrences of the constants from the given list {@code consts} in {@code occs}.
	 * 
	 * @param consts a list of constants
	 * @param constCount the list in which the occurrences are counted
	 * @param occs the list in which the occurrences are recorded
	 */
	public void countConsts(List<Term> consts, List<Integer> constCount, List<Term> occs) {
		// Default does nothing, so a term that does not override it adds no counts and no
		// occurrences.
		return;
	}

	/**
	 * This method creates new rules so that it defines the term to be in the normal form. If the given term is not used as the right hand side of any rule,
	 * then rules for this term are added completely, hence all suffices of the term go into the same normal form as the term.
	 * 
	 * @param rootState the sort of the term
	 * @param termStates a mapping from terms to their states
	 * @param sortStates a mapping from the {@link Sort} to the corresponding state, this is states-end-of-generator function
	 * @param lhss a set of terms which occur in lhss of rules
	 * @param newRules a set of new rules for the constructed automaton
	 * @return a state the processed term goes to and if a state tp which was represented by the term becomes a root
	 */
	public abstract Pair<RRnState, Boolean> addRulesForNF(Sort rootState, Map<Term, RRnState> termStates, Map<Sort, RRnState> sortStates, Set<Term> lhss,
			Set<RRnRule> newRules);

	/**
	 * This method answers the question whether the term contains the function symbol {@code f}.
	 * 
	 * @param f the function symbol
	 * @return <tt>true</tt> if the term contains the function symbol {@code f}, <tt>false</tt> otherwise
	 */
	public boolean containsFun(FunSymbol f) {
		// Default false, so a term without function symbols never contains one.
		return false;
	}

	/**
	 * This method collects the sorts of all variables in the given term.
	 * 
	 * @param varSorts a set of variable sorts
	 */
	public abstract void collectVarSorts(Set<Sort> varSorts);

	/**
	 * This method computes the sort of the term.
	 * 
	 * @return the {@link NeutralType}
	 */
	public Sort getSort() {
		// Every term that does not override this, including Variable, has the neutral sort.
		return NeutralType.getType();
	}

	/**
	 * This method renames the function symbols of the term according to {@code funsMap}.
	 * 
	 * @param funsMap a mapping which has to be applied. It maps from function symbols to function symbols
	 * @return the term where the function symbols are renamed according to the {@code funsMap}
	 */
	public Term getRenamed(Map<FunSymbol, FunSymbol> funsMap) {
		// Default returns this term unchanged, because a term without function symbols has nothing
		// to rename.
		return this;
	}

	/**
	 * This method creates a corresponding term in the most general signature enriched with sorts (i.e. each argument of function symbol belongs to a new
	 * distinct sort, there is a base sort for variables).
	 * 
	 * @param mostGeneralSig the most general signature {@code Signature} corresponding to the signature of this {@link Term}.
	 * @return a corresponding {@link Term} in the most general signature of this {@link Term}.
	 */
	public Term getCorrespTerm(Signature mostGeneralSig) {
		// Returned unchanged, like getRenamed, when not overridden.
		return this;
	}

	/**
	 * This method computes a sort for the term according to given sorts of arguments of function symbols.
	 * 
	 * @param sortSig the map from the name of the function to its sort
	 * @return a Sort of the Term
	 */
	public abstract Sort getSortSimpleSig(Map<String, AtomType[]> sortSig);

	/**
	 * Subclasses must give value equality and matching hashes, since terms are compared with
	 * contains and used as map and set keys.
	 */
	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();
}
