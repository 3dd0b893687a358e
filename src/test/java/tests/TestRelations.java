package tests;

import automata.AutomataUtils;
import automata.BaseAutomata;
import automata.RRnAutomaton;

import formulas.RelationType;

import funs.Signature;

import java.util.HashSet;

import main.Printing;

import org.junit.Assert;
import org.junit.Test;

import parser.Parser;

import trss.TRS;
import trss.Term;

/**
 * Checks the two-track automata of the base relations: for each relation, pairs of ground terms
 * that are in it (+) and pairs that are not (-).
 */
public class TestRelations {

	@Test
	public void testLoop() throws Exception {
		check("(VAR x) (RULES f(x) -> a a -> f(a))",
				"RRel + f(a) a", "RRel + f(a) f(f(a))", "RRel - f(a) f(a)",
				"RStar + a f(f(a))", "RPlus + f(a) f(a)",
				"RPar + f(a) a", "RPar - a f(f(a))",
				"REps + f(a) a", "REps - f(f(a)) f(a)",
				"RBEps + f(f(a)) f(a)", "RBEps - f(a) a",
				"REpsPlus + f(a) f(a)", "REpsPlus - f(a) f(f(a))",
				"RBEpsPlus + f(f(a)) f(f(a))", "RBEpsPlus - f(a) a",
				"Eq + f(a) f(a)", "Eq - f(a) a",
				"ToNF - a a", "Conv + f(a) a", "Join + a f(a)", "Meet + f(a) a");
	}

	@Test
	public void testArs1() throws Exception {
		check("(RULES a -> b a -> c)",
				"RRel + a c", "RRel - b c",
				"RStar + a b", "RStar - b a",
				"RPlus + a b", "RPlus - a a",
				"ToNF + a b", "ToNF - a a",
				"RPar + a a", "RPar - b c",
				"REps + a b", "REps - b b", "RBEps - a b",
				"REpsPlus + a c", "REpsPlus - a a", "RBEpsPlus - a b",
				"Eq + a a", "Eq - a b",
				"Conv + b c", "Join + a b", "Join - b c", "Meet + b c");
	}

	/**
	 * No automaton relates terms of different sorts.
	 */
	@Test
	public void testSorted() throws Exception {
		check("(SIG (f A -> B) (a A) (b B)) (RULES f(a) -> b)",
				"RStar + f(a) b", "RStar - b f(a)", "ToNF + a a", "ToNF - a b", "RPar - a b",
				"Conv - a b", "Meet - a b", "Join - a b", "RBEpsPlus - f(a) f(a)");
	}

	/**
	 * Parses the system and checks each case "RELATION +|- LEFT RIGHT".
	 */
	private static void check(String system, String... cases) throws Exception {
		Printing.setStyle(Printing.Style.PURE);
		Parser parser = new Parser();
		parser.parseTestFileString(system);
		TRS trs = parser.getTRSs().get(0);
		Signature sig = parser.getSignature();
		for (String c : cases) {
			String[] parts = c.split(" ");
			Term s = parser.parseTerm(parts[2], new HashSet<>()).getFirst();
			Term t = parser.parseTerm(parts[3], new HashSet<>()).getFirst();
			boolean related = related(BaseAutomata.getAutomaton(trs, sig, RelationType.valueOf(parts[0])), s, t, sig);
			Assert.assertEquals(system + ": " + c, parts[1].equals("+"), related);
		}
		BaseAutomata.deleteAutomata(trs, sig);
	}

	/**
	 * Intersects the two-track automaton with the term automata of s on track 0 and t on track 1.
	 */
	private static boolean related(RRnAutomaton a, Term s, Term t, Signature sig) throws InterruptedException {
		RRnAutomaton left = AutomataUtils.getTermAutomaton(s, sig);
		left.cylindrify(1, sig);
		RRnAutomaton right = AutomataUtils.getTermAutomaton(t, sig);
		right.cylindrify(0, sig);
		a.intersect(left, sig.onlyConstants());
		a.intersect(right, sig.onlyConstants());
		return a.hasNonEmptyLanguage();
	}
}
