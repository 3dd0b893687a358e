package tests;

import decision.Decision;
import decision.TermVarMap;

import formulas.Formula;

import funs.Signature;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import main.Main;
import main.Printing;

import org.junit.Assert;
import org.junit.Test;

import parser.FormulaParser;
import parser.Parser;

import trss.TRS;

/**
 * The command line, and formulas with connectives, quantifiers and indices, decided on the small
 * systems of the test resources.
 */
public class TestDecision {

	private static final String DIR = "src/test/resources/trs/";

	/**
	 * Runs the command line.
	 * 
	 * @return the exit code, a space and the output
	 */
	private static String run(String... args) {
		Printing.setupDecisionBuffer();
		int code = Main.run(args);
		return code + " " + Printing.getDecisionBufferString().trim();
	}

	private static Parser parse(String file) throws Exception {
		Parser parser = new Parser();
		parser.parseTestFile(DIR + file);
		return parser;
	}

	@Test
	public void testCommandLine() throws Exception {
		Assert.assertEquals("0 YES", run("a ->* b", DIR + "ars1.trs"));
		Assert.assertEquals("0 NO", run("-t", "10", "-v", "pure", "b ->* a", DIR + "ars1.trs"));
		// without a formula: CR, or the problem of the file
		Assert.assertEquals("0 YES", run(DIR + "ars2.trs"));
		Assert.assertEquals("0 NO", run(DIR + "commutation.trs"));

		File file = File.createTempFile("unsupported", ".trs");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "(VAR x) (RULES f(x) -> g(x, x))");
		String out = run(file.getPath());
		Assert.assertTrue(out, out.startsWith("0 MAYBE") && out.contains("linear"));

		String[][] bad = {{"-x", DIR + "ars1.trs"}, {"-t"}, {"-t", "ten", DIR + "ars1.trs"},
				{"-v", "loud", DIR + "ars1.trs"}, {"-w"}, {"a", "b", DIR + "ars1.trs"},
				{"a ->", DIR + "ars1.trs"}};
		for (String[] args : bad) {
			out = run(args);
			Assert.assertTrue(out, !out.startsWith("0") && out.contains("Usage:"));
		}
	}

	/**
	 * The relations built from others: reflexive closures, symmetric closures, inverses, and
	 * one variable on both sides.
	 */
	@Test
	public void testDerivedRelations() {
		String[][] facts = {{"ars1", "b <-> a", "YES"}, {"ars1", "b <-> c", "NO"},
				{"ars1", "b ->= b", "YES"}, {"ars1", "c ->= a", "NO"}, {"ars1", "c =<- a", "YES"}, {"ars1", "a *<- b", "NO"},
				{"ars1", "exists t (t ->+ t)", "NO"}, {"loop", "exists t (t ->+ t)", "YES"},
				{"loop", "f(a) ->e* f(a)", "YES"}, {"loop", "a ->e* f(f(a))", "NO"},
				{"loop", "f(f(a)) ->be* f(f(a))", "YES"}, {"loop", "f(a) ->be* a", "NO"},
				{"loop", "f(f(a)) be<- f(a)", "YES"}};
		for (String[] fact : facts)
			Assert.assertEquals(fact[0] + ": " + fact[1], "0 " + fact[2],
					run(fact[1], DIR + fact[0] + ".trs"));
	}

	@Test
	public void testTwoSystems() {
		String file = DIR + "commutation.trs";
		Assert.assertEquals("0 YES", run("[0] a ->* b", file));
		Assert.assertEquals("0 NO", run("[1] a ->* b", file));
		Assert.assertEquals("0 YES", run("[0,1] a ->* c", file));
		String out = run("[2] a ->* c", file);
		Assert.assertTrue(out, out.contains("index 2"));
	}

	/**
	 * Every connective, both quantifiers and an index: the normal form, its printing and parsing
	 * back, and the same automaton with and without normalization.
	 */
	@Test
	public void testNormalize() throws Exception {
		Parser parser = parse("commutation.trs");
		List<TRS> trss = parser.getTRSs();
		Signature sig = parser.getSignature();
		FormulaParser formulaParser = new FormulaParser(sig);
		Formula formula = formulaParser.parseFormula("~forall s, t ([0,1] s ->* t => "
				+ "(exists u (s -> u <=> ~t = u) | ~(s join t & t <- s)))");
		Formula normal = formula.normalize();
		String expected = "exists s, t ([0,1] s ->* t & (forall u ((s -> u & t = u) | "
				+ "(~s -> u & ~t = u)) & (s join t & t <- s)))";
		Assert.assertEquals(expected, normal.toString());
		Assert.assertEquals(expected, formulaParser.parseFormula(expected).toString());
		Assert.assertEquals(formula.toString(),
				formulaParser.parseFormula(formula.toString()).toString());
		Assert.assertTrue(formula.getAutomaton(trss, sig).isTrueAutomaton());
		Assert.assertTrue(normal.getAutomaton(trss, sig).isTrueAutomaton());

		Assert.assertEquals("(~CR | ~SN)",
				formulaParser.parseFormula("~(CR & SN)").normalize().toString());
	}

	@Test
	public void testWitnesses() {
		Assert.assertEquals("0 NO\nt = c", run("-w", "forall t (a -> t => t = b)", DIR + "ars1.trs"));
		Assert.assertEquals("0 YES\nt = f(a)",
				run("-w", "exists t (t ->* b & ~t = b)", DIR + "sorted.trs"));
		Assert.assertEquals("0 NO", run("forall t (a -> t => t = b)", DIR + "ars1.trs"));
	}

	/**
	 * The window's Stop button interrupts the thread that waits in decide. The automaton of join
	 * names its variables in TermVarMap, whose lock is held here, so the decision cannot end
	 * before decide waits for it.
	 */
	@Test(timeout = 10000)
	public void testInterruptedCaller() throws Exception {
		Parser parser = parse("ars1.trs");
		Formula formula = new FormulaParser(parser.getSignature()).parseFormula("a join b");
		Decision decision = new Decision(formula, parser.getTRSs(), parser.getSignature());
		Printing.setupDecisionBuffer();
		synchronized (TermVarMap.class) {
			Thread.currentThread().interrupt();
			Assert.assertNull(Main.decide(decision, 0));
			Assert.assertTrue(Thread.interrupted());
			Assert.assertEquals("", Printing.getDecisionBufferString());
		}
	}
}
