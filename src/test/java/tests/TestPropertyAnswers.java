/*
 * Decides named properties and small formulas on tiny systems written inline, and compares each
 * answer with the expected YES or NO. check splits each entry into a formula and an answer and
 * passes the formula to decide. decide parses the system afresh, parses the formula against that
 * system's signature and runs a Decision. Pure printing style is fixed before the tests.
 */
package tests;

import static org.junit.Assert.assertEquals;

import decision.Decision;

import formulas.Formula;

import main.Printing;

import org.junit.BeforeClass;
import org.junit.Test;

import parser.FormulaParser;
import parser.Parser;

/**
 * The property answers of the small systems whose answers are known.
 */
public class TestPropertyAnswers {

	@BeforeClass
	public static void setup() {
		Printing.setStyle(Printing.Style.PURE);
	}

	/**
	 * @param system a TRS file
	 * @param formula a formula, or null for the problem of the file
	 * @return the answer of the decision
	 */
	private static boolean decide(String system, String formula) throws Exception {
		Parser parser = new Parser();
		parser.parseTestFileString(system);
		// A null formula falls back to the PROBLEM section of the system text.
		Formula f = formula == null ? parser.getFormula()
				: new FormulaParser(parser.getSignature()).parseFormula(formula);
		return new Decision(f, parser.getTRSs(), parser.getSignature()).decide();
	}

	/**
	 * @param answers entries "FORMULA YES" or "FORMULA NO"
	 */
	private static void check(String system, String... answers) throws Exception {
		for (String answer : answers) {
			// Splitting at the last space keeps formulas that contain spaces whole: "Fin(->*, t)
			// YES" gives "Fin(->*, t)".
			int space = answer.lastIndexOf(' ');
			String formula = answer.substring(0, space);
			// The whole entry is the failure message, so a failing case names itself.
			assertEquals(answer, answer.endsWith("YES"), decide(system, formula));
		}
	}

	@Test
	public void testArs1() throws Exception {
		check("(RULES a -> b a -> c)", "CR NO", "GCR NO", "WCR NO", "SN YES", "WN YES", "UN NO",
				"UNC NO", "NFP NO", "Fin(->*, t) YES");
	}

	@Test
	public void testArs2() throws Exception {
		check("(RULES a -> b a -> c b -> c)", "CR YES", "WCR YES", "SN YES", "UN YES", "UNC YES",
				"NFP YES", "SCR YES", "diamond NO");
	}

	@Test
	public void testKleene() throws Exception {
		check("(RULES a -> b b -> a a -> c b -> d)", "WCR YES", "CR NO", "SN NO", "WN YES", "UN NO",
				"UNC NO", "NFP NO");
	}

	@Test
	public void testLoop() throws Exception {
		check("(VAR x) (RULES f(x) -> a a -> f(a))", "SN NO", "CR YES", "GCR YES", "WN NO", "UN YES",
				"UNC YES", "NFP YES", "Fin(->*, t) NO", "NF(t) NO", "exists t NF(t) NO");
	}

	@Test
	public void testFork() throws Exception {
		check("(VAR x y) (RULES f(x, a) -> b f(a, y) -> c)", "CR NO", "WCR NO", "SN YES", "WN YES",
				"UN NO", "UNC NO", "exists t NF(t) YES");
	}

	@Test
	public void testSorted() throws Exception {
		check("(SIG (f A -> B) (a A) (b B)) (RULES f(a) -> b)", "CR YES", "SN YES");
	}

	@Test
	public void testTwoSystems() throws Exception {
		String system = "(RULES a -> b) (RULES a -> c) (PROBLEM COMMUTATION)";
		// a -> b and a -> c start from the same a but reach normal forms b and c that never meet,
		// so Com(0, 1) is NO.
		check(system, "Com(0, 1) NO", "Com(0, 0) YES");
		// Without a formula the COMMUTATION problem of the text is decided, and it answers NO just
		// as Com(0, 1) does.
		assertEquals(false, decide(system, null));
		check("(RULES a -> b) (RULES c -> d)", "Com(0, 1) YES");
	}

	@Test
	public void testPrintedPropertiesParseBack() throws Exception {
		// A parser that has read no file supplies the signature, so these formulas use no function
		// symbols.
		FormulaParser parser = new FormulaParser(new Parser().getSignature());
		// Each property has to print back to exactly the text it was parsed from.
		for (String property : new String[] { "CR", "CR(t)", "SCR(->e, t)", "diamond(->)",
				"Fin(->+, t)", "Com(0 1, 2)", "GUN(-||->)", "Gdiamond(->)", "NF(t)", "GLCom(0, 1)" })
			assertEquals(property, parser.parseFormula(property).toString());
	}
}
