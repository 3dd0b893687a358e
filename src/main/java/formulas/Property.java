package formulas;

import automata.RRnAutomaton;

import decision.TermVarMap;

import funs.FunSymbol;
import funs.Signature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import sorts.Sort;

import trss.TRS;

/**
 * A property defined by a formula: its automaton is the automaton of the definition, the body
 * that {@link #getBody} builds under a universal quantifier over the variables it names, evaluated
 * over the given signature or, for terms with variables, over the signature extended by one fresh
 * constant per sort. A property has at most one free variable, the term t.
 */
abstract class Property extends Formula {

	/** the name in the syntax of the parser */
	private final String name;

	/** the relation argument over the placeholders -2 (left) and -1 (right), or null */
	protected final Formula rel;

	/** the term variable t, or null when t is quantified */
	protected final Integer id;

	/** whether the property is about terms with variables */
	private final boolean overVariables;

	/**
	 * @param name the name in the syntax of the parser
	 * @param rel the relation argument, or null
	 * @param id the term variable t, or null when t is quantified
	 * @param overVariables whether the property is decided over the signature extended by one
	 * fresh constant per sort
	 */
	Property(String name, Formula rel, Integer id, boolean overVariables) {
		this.name = name;
		this.rel = rel;
		this.id = id;
		this.overVariables = overVariables;
	}

	/**
	 * Builds the body of the definition.
	 * 
	 * @param t the term variable t, or null when t is quantified (then a fresh one is added to
	 * <tt>bound</tt>)
	 * @param bound the list that receives the variables to quantify universally around the body
	 * @return the body
	 */
	abstract Formula getBody(Integer t, List<Integer> bound);

	/**
	 * @param id the new term variable t
	 * @return this property for the term variable <tt>id</tt>
	 */
	Formula withId(int id) {
		return this;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		List<Integer> bound = new ArrayList<Integer>();
		Formula definition = getBody(id, bound);
		if (!bound.isEmpty())
			definition = new Forall(definition, bound);
		return definition.getAutomaton(trss, overVariables ? withVariables(signature) : signature);
	}

	@Override
	public Formula normalize() {
		return this;
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		SortedSet<Integer> vars = new TreeSet<Integer>();
		if (id != null)
			vars.add(id);
		return vars;
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		return id != null && idMap.containsKey(id) ? withId(idMap.get(id)) : this;
	}

	@Override
	public String toString() {
		List<String> args = new ArrayList<String>();
		if (rel != null)
			args.add(rel.toString());
		if (id != null)
			args.add(TermVarMap.getName(id));
		return args.isEmpty() ? name : name + "(" + String.join(", ", args) + ")";
	}

	/**
	 * @param t a term variable, or null
	 * @param name the name of a fresh variable
	 * @param bound the list of universally quantified variables
	 * @return <tt>t</tt>, or a fresh variable of that name added to <tt>bound</tt> when <tt>t</tt>
	 * is null
	 */
	static int var(Integer t, String name, List<Integer> bound) {
		if (t != null)
			return t;
		int fresh = fresh(name);
		bound.add(fresh);
		return fresh;
	}

	/**
	 * @return a fresh term variable of that name
	 */
	static int fresh(String name) {
		return TermVarMap.addMapping(name);
	}

	/**
	 * @return the relation of that type between the term variables x and y
	 */
	static Formula rel(RelationType type, int x, int y) {
		return new BinaryRelation(type, x, null, y, null);
	}

	/**
	 * @param rel a relation formula over the placeholders -2 (left) and -1 (right)
	 * @return <tt>rel</tt> between the term variables x and y
	 */
	static Formula apply(Formula rel, int x, int y) {
		return rel.getRenamed(Map.of(-2, x, -1, y));
	}

	/**
	 * @param rel a relation ->, -||->, ->e or ->be over the placeholders
	 * @return its reflexive transitive closure: ->*, ->*, ->e* or ->be*
	 */
	static RelationType getStar(Formula rel) {
		switch (((BinaryRelation) rel).getRelType()) {
		case REps:
			return RelationType.REpsStar;
		case RBEps:
			return RelationType.RBEpsStar;
		default:
			return RelationType.RStar;
		}
	}

	/**
	 * @param signature a signature
	 * @return a new signature holding the symbols of <tt>signature</tt> and one fresh constant
	 * per basic sort, which stands for variables of that sort
	 */
	static Signature withVariables(Signature signature) {
		Signature extended = new Signature();
		Set<String> names = new HashSet<String>();
		for (FunSymbol f : signature.getFuns()) {
			extended.addFun(f);
			names.add(f.getName());
		}
		List<Sort> sorts = new ArrayList<Sort>(signature.getBasicSorts());
		sorts.sort(Comparator.comparing(Sort::toString));
		for (Sort sort : sorts) {
			String name = sorts.size() == 1 ? "x" : "x_" + sort;
			while (!names.add(name))
				name += "'";
			extended.addFun(new FunSymbol(name, sort));
		}
		return extended;
	}
}
