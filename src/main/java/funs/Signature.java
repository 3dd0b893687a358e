package funs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sorts.NeutralType;
import sorts.Sort;

/**
 * An ordered set of function symbols. Signatures are equal when they hold the same symbols in the
 * same order.
 */
public class Signature {

	private final List<FunSymbol> funs;
	/**
	 * Whether a symbol was declared with addFun; then unknown names are no constants.
	 */
	private boolean declared;

	public Signature() {
		this.funs = new ArrayList<FunSymbol>();
		this.declared = false;
	}

	/**
	 * Adds the symbol unless it is already there.
	 * 
	 * @param f the symbol
	 * @throws RuntimeException if a symbol of that name has another sort
	 */
	public void addFun(FunSymbol f) {
		declared = true;
		add(f);
	}

	private void add(FunSymbol f) {
		FunSymbol old = find(f.getName());
		if (old == null)
			funs.add(f);
		else if (!old.equals(f))
			throw new RuntimeException("The function symbol \"" + f + "\" is declared with inconsistent arities or sorts!");
	}

	private FunSymbol find(String name) {
		for (FunSymbol f : funs)
			if (f.getName().equals(name))
				return f;
		return null;
	}

	/**
	 * @throws RuntimeException for an unknown name
	 */
	public FunSymbol getFun(String name) {
		FunSymbol f = find(name);
		if (f == null)
			throw new RuntimeException("The function symbol \"" + name + "\" is not in the signature!");
		return f;
	}

	public List<FunSymbol> getFuns() {
		return funs;
	}

	/**
	 * @return <tt>true</tt> if every symbol has arity 0
	 */
	public boolean onlyConstants() {
		for (FunSymbol f : funs)
			if (f.getArity() != 0)
				return false;
		return true;
	}

	/**
	 * @return every atomic sort that occurs as a result or argument sort
	 */
	public Set<Sort> getBasicSorts() {
		Set<Sort> sorts = new HashSet<Sort>();
		for (FunSymbol f : funs) {
			sorts.add(f.getSort().getRhs());
			for (Sort arg : f.getSort().getArgs())
				sorts.add(arg);
		}
		return sorts;
	}

	/**
	 * Returns the symbol of that name, even if it has another arity, so that the term reports the
	 * clash; an unknown name gets a new unsorted symbol, which is added.
	 */
	public FunSymbol getSortedFunForced(String name, int arity) {
		FunSymbol f = find(name);
		if (f == null) {
			f = new FunSymbol(name, arity);
			add(f);
		}
		return f;
	}

	/**
	 * Returns the symbol of that name; an unknown name becomes a new constant while no symbol was
	 * declared, and null after that (the name is then read as a variable).
	 */
	public FunSymbol tryGetConstant(String name) {
		FunSymbol f = find(name);
		if (f == null && !declared) {
			f = new FunSymbol(name, NeutralType.getType());
			add(f);
		}
		return f;
	}

	@Override
	public int hashCode() {
		return funs.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Signature && funs.equals(((Signature) obj).funs);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (FunSymbol f : funs)
			str.append((str.length() == 0 ? "" : ", ") + f + ":" + f.getArity());
		return str.toString();
	}
}
