package trss;

import funs.FunSymbol;
import funs.Signature;

import java.util.Map;

import main.Printing;

import sorts.FunType;
import sorts.Sort;

/**
 * The class represents a rule <i>lhs &rarr; rhs</i>, where <i>lhs</i> and <i>rhs</i> are instances of <tt>Term</tt>.
 * 
 */
public class Rule {

	/**
	 * Both sides are stored as given; nothing here checks them for null or for matching sorts.
	 */
	private final Term lhs;
	private final Term rhs;

	/**
	 * The constructor which generates the rule <i>lhs &rarr; rhs</i> from the given arguments.
	 * @param lhs the left hand side of the rule
	 * @param rhs the right hand side of the rule
	 */
	public Rule(Term lhs, Term rhs) {
		this.lhs = lhs;
		this.rhs = rhs;
	}

	/**
	 * This method checks whether the rule is left-linear.
	 * 
	 * @return <tt>true</tt> if the rule is left-linear, <tt>false</tt> otherwise
	 */
	public boolean isLeftLinear() {
		return this.lhs.isLinear();
	}

	/**
	 * This method checks whether the rule is linear.
	 * 
	 * @return <tt>true</tt> if the rule is linear, <tt>false</tt> otherwise
	 */
	public boolean isLinear() {
		// The argument sorts are exactly the sorts of the two sides, so the helper symbol accepts
		// them as arguments.
		Sort[] argSorts = new Sort[]{this.lhs.getSort(), this.rhs.getSort()};
		try {
			// Both sides are wrapped under one binary symbol so that linearity is checked across
			// the whole rule. A variable that occurs once on each side makes the rule non-linear
			// even when each side alone is linear.
			FunSymbol f = new FunSymbol("f", new FunType(this.lhs.getSort(), argSorts));
			return new FunTerm(f, this.lhs, this.rhs).isLinear();
		} catch (WronglyTypedTerm e) {
			// The checked typing exception is rethrown unchecked so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method checks whether the left hand side of the rule is ground.
	 * 
	 * @return <tt>true</tt> if the left hand side of the rule is ground, <tt>false</tt> otherwise
	 */
	public boolean isLeftGround() {
		return this.lhs.isGround();
	}

	/**
	 * This method checks whether the right hand side of the rule is ground.
	 * 
	 * @return <tt>true</tt> if the right hand side of the rule is ground, <tt>false</tt> otherwise
	 */
	public boolean isRightGround() {
		return this.rhs.isGround();
	}

	/**
	 * This method checks whether both sides of the rule are ground.
	 * 
	 * @return <tt>true</tt> if both sides of the rule are ground, <tt>false</tt> otherwise
	 */
	public boolean isGround() {
		if (lhs.isGround() && rhs.isGround()) {
			return true;
		}
		return false;
	}

	/**
	 * This method computes the reversed rule <i>rhs &rarr; lhs</i>.
	 * 
	 * @return a reversed rule <i>rhs &rarr; lhs</i>
	 */
	public Rule getReversed() {
		return new Rule(this.rhs, this.lhs);
	}

	/**
	 * This method renames the function symbols in the rule according to {@code funsMap}.
	 * 
	 * @param funsMap a mapping which has to be applied. It maps from function symbols to function symbols
	 * @return a rule where the function symbols are renamed according to the {@code funsMap}
	 */
	public Rule getRenamed(Map<FunSymbol, FunSymbol> funsMap) {
		return new Rule(this.lhs.getRenamed(funsMap), this.rhs.getRenamed(funsMap));
	}

	/**
	 * This method creates a corresponding rule {@code (lhs, rhs)} in the most general signature enriched with sorts (i.e. each argument of function symbol
	 * belongs to a new distinct sort, there is a base sort for variables).
	 * 
	 * @param mostGeneralSig the most general signature {@code Signature} corresponding to the signature of this TRS.
	 * @return a corresponding rule {@code (lhs, rhs)} in the most general signature of this TRS.
	 */
	public Rule getCorrespRule(Signature mostGeneralSig) {
		return new Rule(lhs.getCorrespTerm(mostGeneralSig), rhs.getCorrespTerm(mostGeneralSig));
	}

	/**
	 * This method checks whether the rule contains a function symbol.
	 * 
	 * @param f a function symbol
	 * @return <tt>true</tt> if the rule contains the function symbol {@code f}, <tt>false</tt> otherwise
	 */
	public boolean containsFun(FunSymbol f) {
		if (lhs.containsFun(f) || rhs.containsFun(f)) {
			return true;
		}
		return false;
	}

	/**
	 * This method returns the left hand side {@code Term} of the rule.
	 * 
	 * @return left hand side {@code Term} of the rule
	 */
	public Term getLhs() {
		return lhs;
	}

	/**
	 * This method returns the right hand side {@code Term} of the rule.
	 * 
	 * @return right hand side {@code Term} of the rule
	 */
	public Term getRhs() {
		return rhs;
	}

	/**
	 * This method computes the sort of the rule.
	 * 
	 * @return a {@link Sort} of the rule.
	 */
	public Sort getSort() {
		Sort lhsSort = lhs.getSort();
		Sort rhsSort = rhs.getSort();

		// A side whose sort is not sorted yields to the other side. Two sorted sides must be
		// equal, otherwise the rule is rejected.
		if (lhsSort.equals(rhsSort) || !rhsSort.isSorted()) {
			return lhsSort;
		} else if (!lhsSort.isSorted()) {
			return rhsSort;
		} else {
			// The message is built with toString, so its text depends on the current printing
			// style.
			throw new RuntimeException("Left and right hand side of a rule have to be of the same sort!\n" + "The rule " + toString()
					+ " violates that.");
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same fields that equals compares, with a null side counting as 0, so equal
		// rules hash alike.
		result = prime * result + ((lhs == null) ? 0 : lhs.hashCode());
		result = prime * result + ((rhs == null) ? 0 : rhs.hashCode());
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
		Rule other = (Rule) obj;
		if (lhs == null) {
			if (other.lhs != null)
				return false;
		} else if (!lhs.equals(other.lhs))
			return false;
		if (rhs == null) {
			if (other.rhs != null)
				return false;
		} else if (!rhs.equals(other.rhs))
			return false;
		return true;
	}

	@Override
	public String toString() {
		String to;
		// The arrow follows the global printing style, so the same rule prints differently under
		// HTML, LaTeX and plain text.
		switch (Printing.getStyle()) {
			case HTML:
				to = " &rarr; ";
				break;
			case LATEX:
				to = " \\to ";
				break;
			default:
				to = " -> ";
				break;
		}
		return lhs + to + rhs;
	}

}
