package formulas;

import automata.AutomataUtils;
import automata.BaseAutomata;
import automata.RRnAutomaton;

import decision.TermVarMap;

import funs.Signature;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import trss.Term;
import trss.TRS;

/**
 * An atom s rel t: each side is a term variable (its id) or a term written in the formula. A side
 * with a term stands for the ground instances of that term; its id is no free variable.
 */
public class BinaryRelation extends Formula {

	/** the two tracks swapped */
	private static final int[] SWAP = {1, 0};

	/** each inverse relation and the relation whose tracks it swaps */
	private static final Map<RelationType, RelationType> INVERSES = new EnumMap<>(RelationType.class);

	/** the ASCII spelling of each relation, as the formula parser reads it */
	private static final Map<RelationType, String> SYMBOLS = new EnumMap<>(RelationType.class);

	static {
		INVERSES.put(RelationType.RRelInv, RelationType.RRel);
		INVERSES.put(RelationType.ROpInv, RelationType.ROp);
		INVERSES.put(RelationType.RStarInv, RelationType.RStar);
		INVERSES.put(RelationType.RPlusInv, RelationType.RPlus);
		INVERSES.put(RelationType.ToNFInv, RelationType.ToNF);
		INVERSES.put(RelationType.RParInv, RelationType.RPar);
		INVERSES.put(RelationType.REpsInv, RelationType.REps);
		INVERSES.put(RelationType.RBEpsInv, RelationType.RBEps);
		INVERSES.put(RelationType.REpsPlusInv, RelationType.REpsPlus);
		INVERSES.put(RelationType.RBEpsPlusInv, RelationType.RBEpsPlus);
		INVERSES.put(RelationType.REpsStarInv, RelationType.REpsStar);
		INVERSES.put(RelationType.RBEpsStarInv, RelationType.RBEpsStar);

		SYMBOLS.put(RelationType.RRel, "->");
		SYMBOLS.put(RelationType.RRelInv, "<-");
		SYMBOLS.put(RelationType.ROp, "->=");
		SYMBOLS.put(RelationType.ROpInv, "=<-");
		SYMBOLS.put(RelationType.RStar, "->*");
		SYMBOLS.put(RelationType.RStarInv, "*<-");
		SYMBOLS.put(RelationType.RPlus, "->+");
		SYMBOLS.put(RelationType.RPlusInv, "+<-");
		SYMBOLS.put(RelationType.ToNF, "->!");
		SYMBOLS.put(RelationType.ToNFInv, "!<-");
		SYMBOLS.put(RelationType.RPar, "-||->");
		SYMBOLS.put(RelationType.RParInv, "<-||-");
		SYMBOLS.put(RelationType.REps, "->e");
		SYMBOLS.put(RelationType.REpsInv, "e<-");
		SYMBOLS.put(RelationType.RBEps, "->be");
		SYMBOLS.put(RelationType.RBEpsInv, "be<-");
		SYMBOLS.put(RelationType.REpsPlus, "->e+");
		SYMBOLS.put(RelationType.REpsPlusInv, "+e<-");
		SYMBOLS.put(RelationType.RBEpsPlus, "->be+");
		SYMBOLS.put(RelationType.RBEpsPlusInv, "+be<-");
		SYMBOLS.put(RelationType.REpsStar, "->e*");
		SYMBOLS.put(RelationType.REpsStarInv, "*e<-");
		SYMBOLS.put(RelationType.RBEpsStar, "->be*");
		SYMBOLS.put(RelationType.RBEpsStarInv, "*be<-");
		SYMBOLS.put(RelationType.SmallConv, "<->");
		SYMBOLS.put(RelationType.Conv, "<->*");
		SYMBOLS.put(RelationType.Join, "join");
		SYMBOLS.put(RelationType.Meet, "meet");
		SYMBOLS.put(RelationType.Eq, "=");
	}

	private final RelationType relType;
	private final Integer id1;
	private final Term term1;
	private final Integer id2;
	private final Term term2;

	/**
	 * Creates -> between the placeholders -2 and -1, a relation without terms used inside
	 * properties.
	 */
	public BinaryRelation() {
		this(RelationType.RRel, -2, null, -1, null);
	}

	/**
	 * @param relType the relation
	 * @param id1 the id of the left side
	 * @param term1 the term of the left side, or <tt>null</tt> for a term variable
	 * @param id2 the id of the right side
	 * @param term2 the term of the right side, or <tt>null</tt> for a term variable
	 */
	public BinaryRelation(RelationType relType, Integer id1, Term term1, Integer id2, Term term2) {
		this.relType = relType;
		this.id1 = id1;
		this.term1 = term1;
		this.id2 = id2;
		this.term2 = term2;
	}

	/**
	 * @return <tt>true</tt> for ->, -||->, ->e and ->be
	 */
	public boolean ofRestrictedType() {
		return relType == RelationType.RRel || relType == RelationType.RPar
				|| relType == RelationType.REps || relType == RelationType.RBEps;
	}

	public RelationType getRelType() {
		return relType;
	}

	@Override
	public RRnAutomaton getAutomaton(List<TRS> trss, Signature signature) throws InterruptedException {
		RRnAutomaton a = getRelationAutomaton(relType, trss.get(0), signature);
		boolean onlyConsts = signature.onlyConstants();
		if (term1 != null)
			a.intersect(getTermAutomaton(term1, 1, signature), onlyConsts);
		if (term2 != null)
			a.intersect(getTermAutomaton(term2, 0, signature), onlyConsts);

		int[] keep;
		if (term1 != null)
			keep = term2 != null ? new int[0] : new int[] {1};
		else if (term2 != null)
			keep = new int[] {0};
		else if (id1.equals(id2)) {
			a.intersect(BaseAutomata.getAutomaton(trss.get(0), signature, RelationType.Eq), onlyConsts);
			keep = new int[] {0};
		} else {
			if (id1 > id2)
				a.permute(SWAP);
			return a;
		}
		a.simplifyNeeded();
		a.project(keep, signature);
		return a;
	}

	/**
	 * @param term a term of the formula
	 * @param pos the track to add for the other side
	 * @param signature the signature
	 * @return a two-track automaton whose other track at pos is free
	 */
	private static RRnAutomaton getTermAutomaton(Term term, int pos, Signature signature) {
		RRnAutomaton a = AutomataUtils.getTermAutomaton(term, signature);
		a.cylindrify(pos, signature);
		return a;
	}

	/**
	 * Builds the two-track automaton of a relation: from {@link BaseAutomata} where it has a case,
	 * else from those.
	 * 
	 * @param relType the relation
	 * @param trs the TRS
	 * @param signature the signature
	 * @return a new automaton of the pairs in the relation
	 * @throws InterruptedException if the computation was interrupted
	 */
	private static RRnAutomaton getRelationAutomaton(RelationType relType, TRS trs, Signature signature)
			throws InterruptedException {
		RRnAutomaton a;
		if (INVERSES.containsKey(relType)) {
			a = getRelationAutomaton(INVERSES.get(relType), trs, signature);
			a.permute(SWAP);
			return a;
		}
		switch (relType) {
		case ROp:
			a = BaseAutomata.getAutomaton(trs, signature, RelationType.RRel);
			a.union(BaseAutomata.getAutomaton(trs, signature, RelationType.Eq));
			return a;
		case SmallConv:
			a = BaseAutomata.getAutomaton(trs, signature, RelationType.RRel);
			RRnAutomaton inverse = BaseAutomata.getAutomaton(trs, signature, RelationType.RRel);
			inverse.permute(SWAP);
			a.union(inverse);
			return a;
		case REpsStar:
			a = BaseAutomata.getAutomaton(trs, signature, RelationType.REpsPlus);
			a.union(BaseAutomata.getAutomaton(trs, signature, RelationType.Eq));
			return a;
		case RBEpsStar:
			a = BaseAutomata.getAutomaton(trs, signature, RelationType.RBEpsPlus);
			a.union(BaseAutomata.getAutomaton(trs, signature, RelationType.Eq));
			return a;
		default:
			return BaseAutomata.getAutomaton(trs, signature, relType);
		}
	}

	/**
	 * Atoms are in normal form.
	 */
	@Override
	public Formula normalize() {
		return this;
	}

	@Override
	public SortedSet<Integer> getFreeVars() {
		SortedSet<Integer> vars = new TreeSet<Integer>();
		if (term1 == null)
			vars.add(id1);
		if (term2 == null)
			vars.add(id2);
		return vars;
	}

	@Override
	public Formula getRenamed(Map<Integer, Integer> idMap) {
		Integer newId1 = term1 == null ? idMap.getOrDefault(id1, id1) : id1;
		Integer newId2 = term2 == null ? idMap.getOrDefault(id2, id2) : id2;
		return new BinaryRelation(relType, newId1, term1, newId2, term2);
	}

	/**
	 * A relation between the placeholders prints as its bare symbol.
	 */
	@Override
	public String toString() {
		if (term1 == null && term2 == null && id1 == -2 && id2 == -1)
			return SYMBOLS.get(relType);
		return side(id1, term1) + " " + SYMBOLS.get(relType) + " " + side(id2, term2);
	}

	private static String side(Integer id, Term term) {
		return term != null ? term.toString() : TermVarMap.getName(id);
	}
}
