package trss;

import funs.FunSymbol;
import funs.Signature;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sorts.Sort;

/**
 * The class represents a term rewriting list of rules.
 * 
 */
public class TRS {

	private final List<Rule> rules;

	/**
	 * The constructor which generates a {@link TRS} from the given list of rules.
	 * 
	 * @param rules a list of {@link Rule}s to be added
	 */
	public TRS(List<Rule> rules) {
		// The given list is kept, not copied. Later changes through addRule or union are visible
		// to the caller, and duplicates already in the list stay.
		this.rules = rules;
	}

	/**
	 * Generates an empty {@link TRS}.
	 */
	public TRS() {
		// A linked list keeps rules in insertion order, which union and the occurrence order in
		// isCanonical rely on.
		this.rules = new LinkedList<Rule>();
	}

	/**
	 * This method adds the given rule to the list of rules, in case the rule was not there yet.
	 * 
	 * @param rule the rule to be added
	 */
	public void addRule(Rule rule) {
		// Duplicates are detected with Rule.equals by a linear scan, so each add costs time
		// proportional to the number of rules.
		if (!rules.contains(rule)) {
			rules.add(rule);
		}
	}

	/**
	 * This method creates a new rule and adds it to the list of rules, in case the rule was not there yet.
	 * 
	 * @param lhs the left hand side of the rule to be added
	 * @param rhs the right hand side of the rule to be added
	 */
	public void addRule(Term lhs, Term rhs) {
		addRule(new Rule(lhs, rhs));
	}

	/**
	 * This method adds the given list of rules to the list of rules.
	 * 
	 * @param rules a list of {@link Rule} to be added
	 */
	public void addRules(List<Rule> rules) {
		for (Rule rule : rules) {
			addRule(rule);
		}
	}

	/**
	 * This method checks whether the {@code TRS} is left-linear, which means that all rules in {@code rules} are left-linear.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is left-linear, <tt>false</tt> otherwise
	 */
	public boolean isLeftLinear() {
		for (Rule rule : rules) {
			if (!rule.isLeftLinear()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@code TRS} is linear, which means that all rules in {@code rules} are linear.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is linear, <tt>false</tt> otherwise
	 */
	public boolean isLinear() {
		for (Rule rule : rules) {
			if (!rule.isLinear()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@code TRS} is left-ground, which means that all rules in {@code rules} are left-ground.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is left-ground, <tt>false</tt> otherwise
	 */
	public boolean isLeftGround() {
		for (Rule rule : rules) {
			if (!rule.isLeftGround()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@code TRS} is right-ground, which means that all rules in {@code rules} are right-ground.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is right-ground, <tt>false</tt> otherwise
	 */
	public boolean isRightGround() {
		for (Rule rule : rules) {
			if (!rule.isRightGround()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@code TRS} is ground, which means that all rules in {@code rules} are ground.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is ground, <tt>false</tt> otherwise
	 */
	public boolean isGround() {
		for (Rule rule : rules) {
			if (!rule.isGround()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@link TRS} can be treated as an abstract rewriting system, which is a set of pairs of constants.
	 * 
	 * @return <tt>true</tt> if the {@code TRS} can be treated as an abstract rewriting system, also it is possible when it is empty;
	 *         <tt>false</tt> otherwise
	 */
	public boolean isARS() {
		// An empty TRS counts as an ARS.
		for (Rule rule : rules) {
			if (!rule.getLhs().isConstant() || !rule.getRhs().isConstant()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether the term {@code x} occurs before the term {@code y} in the list {@code occs}.
	 * 
	 * @param x the first term
	 * @param y the second term
	 * @param occs the list of terms which is used to determine which term occurs first
	 * 
	 * @return true if and only if {@code x} occurs earlier in {@code occs} than {@code y}
	 */
	private boolean xBeforeY(Term x, Term y, List<Term> occs) {
		// Only the first of x or y met in occs decides the answer.
		for (Term t : occs) {
			if (t.equals(x)) {
				return true;
			} else if (t.equals(y)) {
				return false;
			}
		}
		// Reached only when neither term occurs in occs.
		throw new RuntimeException("Failed to check canonicity of TRS!");
	}

	/**
	 * This function counts the occurrences of the constants from the given list {@code consts} in {@code occs}.
	 * 
	 * @param consts a list of constants
	 * @param constCount the list in which the occurrences are counted
	 * @param occs the list in which the occurrences are recorded
	 */
	private void countConsts(List<Term> consts, List<Integer> constCount, List<Term> occs) {
		// Occurrences are counted left side before right side, rule by rule in list order. The
		// order of occs depends on this.
		for (Rule rule : rules) {
			rule.getLhs().countConsts(consts, constCount, occs);
			rule.getRhs().countConsts(consts, constCount, occs);
		}
	}

	/**
	 * This function checks whether the list {@code occs} of occurrences of constants is the smallest one in TRS w.r.t. order <.
	 * 
	 * @param consts a list of constants
	 * @param constCount the list in which the occurrences are counted
	 * @param occs the list in which the occurrences are recorded
	 * @return is the occurrence list the smallest
	 */
	private boolean isSmallest(List<Term> consts, List<Integer> constCount, List<Term> occs) {
		// Adjacent counts are compared pairwise. For counts [3,3,1,0,0], position 0 needs
		// consts[0] to occur before consts[1], and position 3 stops at the first pair of zeros.
		for (int i = 0; i < constCount.size() - 1; i++) {
			int x = constCount.get(i);
			int y = constCount.get(i + 1);
			// Once two neighbouring counts are zero, the non-increasing check in isCanonical
			// guarantees the rest are zero too.
			if (x == 0 && y == 0) {
				return true;
			}
			if (y > x) {
				return false;
			}
			// Equal counts are only acceptable if the constants first occur in the given order.
			if (x == y) {
				if (!xBeforeY(consts.get(i), consts.get(i + 1), occs)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This method checks whether the {@code TRS} is canonical w.r.t. the given order of constants, i.e. the numbers of occurrences of the constants
	 * do not increase along {@code consts} and constants with equal numbers of occurrences first occur in the given order.
	 * 
	 * @param consts the list of constants
	 * 
	 * @return <tt>true</tt> if the {@code TRS} is canonical w.r.t. the order <, <tt>false</tt>
	 *         otherwise
	 */
	public boolean isCanonical(List<Term> consts) {
		// One counter per constant, matched by index to consts.
		List<Integer> constCount = new LinkedList<Integer>();
		List<Term> occs = new LinkedList<Term>();
		for (int i = 0; i < consts.size(); i++) {
			constCount.add(0);
		}
		this.countConsts(consts, constCount, occs);
		// An empty consts list makes this get(0) throw.
		int current = constCount.get(0);
		for (Integer i : constCount) {
			// Counts must not increase along consts. [2,1,1] passes this loop, while [1,2] fails
			// here.
			if (i > current) {
				return false;
			}
			current = i;
		}
		return isSmallest(consts, constCount, occs);
	}

	/**
	 * This method extends this {@code TRS} by a given {@code TRS}. The order of rules is preserved.
	 * 
	 * @param trs the {@code TRS} to be added to the current {@code TRS}
	 */
	public void union(TRS trs) {
		// Unlike addRules, this skips the duplicate check, so a rule present in both TRSs appears
		// twice.
		rules.addAll(trs.getRules());
	}

	/**
	 * This method computes the reverse TRS, which is a list of reversed rules.
	 * 
	 * @return the reversed list of rules
	 */
	public TRS getRevTRS() {
		List<Rule> revRules = new LinkedList<Rule>();
		for (Rule rule : rules) {
			Rule revRule = rule.getReversed();
			// Reversed rules already in this TRS are left out. For rules a→b, b→a and a→c, the
			// result holds only c→a.
			if (!rules.contains(revRule)) {
				revRules.add(revRule);
			}
		}
		return new TRS(revRules);
	}

	/**
	 * This method checks whether {@code TRS} contains a function symbol.
	 * 
	 * @param f a function symbol
	 * @return <tt>true</tt> if this {@code TRS} contains the function symbol {@code f}, <tt>false</tt> otherwise
	 */
	public boolean containsFun(FunSymbol f) {
		for (Rule rule : rules) {
			if (rule.containsFun(f)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method computes a set of sorts of variables in this {@code TRS}.
	 * 
	 * @return a set of {@link Sort} of variables
	 */
	public Set<Sort> getVarSorts() {
		Set<Sort> varSorts = new HashSet<Sort>();
		for (Rule rule : rules) {
			// A side that is a bare variable cannot report its own sort, so it takes the sort of
			// the other side. For x0 → f(x1), the sort of f(x1) is added.
			if (rule.getLhs().isVariable()) {
				if (rule.getRhs().isVariable()) {
					// With both sides variables, neither side gives a sort.
					throw new RuntimeException("Rules of the shape \"x -> y\" are not allowed!");
				}
				varSorts.add(rule.getRhs().getSort());
				rule.getRhs().collectVarSorts(varSorts);
			} else {
				rule.getLhs().collectVarSorts(varSorts);
				if (rule.getRhs().isVariable()) {
					varSorts.add(rule.getLhs().getSort());
				} else {
					rule.getRhs().collectVarSorts(varSorts);
				}
			}
		}
		return varSorts;
	}

	/**
	 * This method creates a new TRS with renamed function symbols. <tt>funsMap</tt> contains a map from function symbols to function symbols according to
	 * which the TRS has to be renamed.
	 * 
	 * @param funsMap map which contains a map from function symbols to function symbols according to which the TRS has to be renamed
	 * @return new rules where function symbols are renamed
	 */
	public TRS getRenamed(Map<FunSymbol, FunSymbol> funsMap) {
		List<Rule> renamedRules = new LinkedList<Rule>();
		for (Rule rule : rules) {
			renamedRules.add(rule.getRenamed(funsMap));
		}
		return new TRS(renamedRules);
	}

	/**
	 * This method creates a corresponding TRS in the most general signature enriched with sorts (i.e. each argument of function symbol belongs to a new
	 * distinct sort, there is a base sort for variables).
	 * 
	 * @param mostGeneralSig the most general signature {@code Signature} corresponding to the signature of this TRS.
	 * @return a corresponding TRS in the most general signature of this TRS.
	 */
	public TRS getCorrespTRS(Signature mostGeneralSig) {
		List<Rule> correspRules = new LinkedList<Rule>();
		for (Rule rule : rules) {
			correspRules.add(rule.getCorrespRule(mostGeneralSig));
		}
		return new TRS(correspRules);
	}

	/**
	 * This method returns the number of rules in the {@link TRS}.
	 * 
	 * @return the number of {@code Rules} in the {@code TRS}
	 */
	public int size() {
		return rules.size();
	}

	/**
	 * This method returns the list of rules of the {@link TRS}.
	 * 
	 * @return list of rules of the {@link TRS}
	 */
	public List<Rule> getRules() {
		// Returns the live list, so changes made through it alter this TRS.
		return rules;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the rules as a set, as equals compares them.
		result = prime * result + ((rules == null) ? 0 : new HashSet<Rule>(rules).hashCode());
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
		TRS other = (TRS) obj;
		if (this.rules == null) {
			if (other.rules != null)
				return false;
		} else {
			// Rules are compared as sets, so rule order and repeated rules do not affect equality.
			Set<Object> set1 = new HashSet<Object>();
			set1.addAll(this.rules);
			Set<Object> set2 = new HashSet<Object>();
			set2.addAll(other.rules);
			if (!set1.equals(set2)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// An empty TRS prints as a fixed text rather than an empty string.
		if (rules.isEmpty()) {
			return "empty TRS\n";
		}
		StringBuilder str = new StringBuilder();
		for (Rule rule : rules) {
			str.append(rule + "\n");
		}

		return str.toString();
	}
}
