package trss;

import automata.RRnRule;
import automata.RRnState;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.Pair;
import main.Printing;

import sorts.AtomType;
import sorts.NeutralType;
import sorts.Sort;

/**
 * The class represents a variable identified by an integer ID.
 * 
 */
public class Variable extends Term {

	private final int id;

	/**
	 * The constructor which generates a Term from the given ID. 	
	 * @param id ID of the variable 
	 */
	public Variable(int id) {
		this.id = id;
	}

	@Override
	public Set<Integer> getVars() {
		// A fresh set each call, so callers may change it.
		Set<Integer> vars = new HashSet<>();
		vars.add(id);
		return vars;
	}

	@Override
	public boolean isLinear() {
		return true;
	}

	@Override
	public boolean isGround() {
		return false;
	}

	@Override
	public boolean instanceOf(Term t) {
		// A variable matches any variable, whatever its ID, and no other term.
		if (t.isVariable()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasCorrectVars() {
		// A term that is one lone variable is never reported as having correct variables.
		return false;
	}

	@Override
	protected Pair<Boolean, Integer> hasCorrectVarsHelper(Integer currentID) {
		// Matches only when this ID equals the expected one. Either way, the next expected ID is
		// one higher.
		return new Pair<>(id == currentID, currentID + 1);
	}

	@Override
	public boolean isVariable() {
		return true;
	}

	/**
	 * This method returns the ID of a given {@code Variable}.
	 * 
	 * @return the ID of a given {@code Variable}
	 */
	public int getId() {
		return id;
	}

	@Override
	public Pair<RRnState, Boolean> addRulesForNF(Sort rootState, Map<Term, RRnState> termStates, Map<Sort, RRnState> sortStates, Set<Term> lhss,
			Set<RRnRule> newRules) {
		// The state comes from the root sort alone, and false means no new root. A sort missing
		// from sortStates gives null.
		return new Pair<RRnState, Boolean>(sortStates.get(rootState), false);
	}

	@Override
	public void collectVarSorts(Set<Sort> varSorts) {
		// Callers must take a variable's sort from its surrounding term or from the other side of
		// a rule, as TRS.getVarSorts does.
		throw new RuntimeException("Cannot infer the sort of a variable without context!");
	}

	@Override
	public Sort getSortSimpleSig(Map<String, AtomType[]> simpleSig) {
		return NeutralType.getType();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends on the ID only, matching equals: two variables with the same ID are equal.
		result = prime * result + id;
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
		Variable other = (Variable) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		switch (Printing.getStyle()) {
			case HTML:
				// HTML output puts the letter x before the subscripted ID, like LaTeX and plain text.
				return "x" + "<sub>" + this.id + "</sub>";
			case LATEX:
				return "x_" + this.id;
			default:
				return "x" + this.id;
		}
	}

}
