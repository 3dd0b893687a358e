package formulas;

import automata.RRnAutomaton;

import funs.Signature;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import trss.Term;
import trss.TRS;

public class BinaryRelation extends Formula {

	public BinaryRelation() {
		throw new UnsupportedOperationException("not yet written");
	}

	public BinaryRelation(RelationType relType, Integer id1, Term term1, Integer id2, Term term2) {
		throw new UnsupportedOperationException("not yet written");
	}

	/**
	 * @return <tt>true</tt> for ->, -||->, ->e and ->be
	 */
	public boolean ofRestrictedType() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public Formula normalize() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		throw new UnsupportedOperationException("not yet written");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("not yet written");
	}
}
