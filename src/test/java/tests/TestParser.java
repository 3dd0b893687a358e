/*
 * Tests the parser on TRS text given as strings, and the combination helpers that the synthesis
 * draws on. Each test builds a fresh Parser through parse, then compares the printed systems,
 * signature, formula or thrown exception with expected values. The pure printing style is fixed
 * before any test, because expected strings such as "f(x0) -> a" depend on it. The HTML case
 * switches the style and sets it back, so the later tests in the class still see pure output.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import decision.CombinatoryUtils;
import decision.UnsupportedTRSException;

import formulas.Com;

import funs.Signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import main.Pair;
import main.Printing;

import org.junit.BeforeClass;
import org.junit.Test;

import parser.Parser;

import sorts.AtomType;

import trss.TRS;

/**
 * The TRS file formats and the combinatorics that the synthesis uses.
 */
public class TestParser {

	@BeforeClass
	public static void setup() {
		Printing.setStyle(Printing.Style.PURE);
	}

	/**
	 * Parses the text as a whole file. Exceptions from unsupported or ill-sorted input reach the
	 * caller, and the refusal tests rely on this.
	 */
	private static Parser parse(String text) throws Exception {
		Parser parser = new Parser();
		parser.parseTestFileString(text);
		return parser;
	}

	@Test
	public void testUnsortedFormats() throws Exception {
		// VAR and RULES; constants come from the rules when no FUN is given
		Parser parser = parse("(VAR x) (COMMENT f(x) -> x) (RULES f(x) -> a a -> f(a))");
		assertEquals(1, parser.getTRSs().size());
		// Variables print by index, not by name: x is the first variable declared, so it prints as
		// x0.
		assertEquals("f(x0) -> a\na -> f(a)\n", parser.getTRSs().get(0).toString());
		// The expected order, f before a, matches where each symbol first appears, and the arities
		// come from the rules.
		assertEquals("f:1, a:0", parser.getSignature().toString());
		// A file without a PROBLEM section yields no formula.
		assertNull(parser.getFormula());

		// with FUN, an undeclared name is a variable
		parser = parse("(FUN f:2 a:0) (RULES f(y, a) -> a)");
		// y is not in FUN, so it is taken as the first variable and prints as x0.
		assertEquals("f(x0, a) -> a\n", parser.getTRSs().get(0).toString());
		assertEquals("f:2, a:0", parser.getSignature().toString());
		assertTrue(parser.getTRSs().get(0).getRules().get(0).getLhs().getVars().contains(0));

		// HTML output keeps the letter of a variable
		Printing.setStyle(Printing.Style.HTML);
		// In HTML style the index becomes a subscript and the arrow an entity.
		assertEquals("f(x<sub>0</sub>, a) &rarr; a", parser.getTRSs().get(0).getRules().get(0).toString());
		// Restores pure style, so the string comparisons of the later tests still hold.
		Printing.setStyle(Printing.Style.PURE);
	}

	@Test
	public void testSortedSignature() throws Exception {
		// Each SIG entry lists the argument sorts, then the result sort after the arrow; a
		// constant lists only its sort.
		Parser parser = parse("(SIG (f A -> B) (a A) (b B)) (RULES f(a) -> b)");
		Signature sig = parser.getSignature();
		assertEquals(new AtomType("B"), sig.getFun("f").getSort().getRhs());
		assertEquals(new AtomType("A"), sig.getFun("f").getSort().getArgs()[0]);
		assertEquals(new HashSet<>(Arrays.asList(new AtomType("A"), new AtomType("B"))), sig.getBasicSorts());
		assertEquals("f(a) -> b\n", parser.getTRSs().get(0).toString());
		// a variable declared again keeps its index, so the next one gets a new index
		parser = parse("(SIG (f A A -> A) (a A)) (VAR x:A y:A) (VAR x:A z:A) (RULES f(x, z) -> a)");
		// x gets 0 and y gets 1. The second VAR keeps x at 0 and gives z the index 2, so f(x, z)
		// prints as f(x0, x2).
		assertEquals("f(x0, x2) -> a\n", parser.getTRSs().get(0).toString());
		try {
			// f takes an argument of sort A but b has sort B, so parsing has to throw; any
			// RuntimeException passes.
			parse("(SIG (f A -> B) (a A) (b B)) (RULES f(b) -> b)");
			fail("an ill-sorted rule was accepted");
		} catch (RuntimeException e) {
			// expected
		}
	}

	@Test
	public void testSeveralSystemsAndProblem() throws Exception {
		// Each RULES section makes its own system, in order, the empty one included. PROBLEM
		// COMMUTATION sets the formula to a Com.
		Parser parser = parse("(PROBLEM COMMUTATION) (RULES a -> b) (RULES) (RULES a -> c)");
		List<TRS> trss = parser.getTRSs();
		assertEquals(3, trss.size());
		assertEquals("a -> b\n", trss.get(0).toString());
		assertEquals(0, trss.get(1).size());
		assertEquals("a -> c\n", trss.get(2).toString());
		assertTrue(parser.getFormula() instanceof Com);

		// the same rules in another order make an equal TRS with an equal hash
		trss = parse("(RULES a -> b a -> c) (RULES a -> c a -> b)").getTRSs();
		// Equality ignores rule order, and the set of size 1 shows that the hash codes agree too.
		assertEquals(trss.get(0), trss.get(1));
		assertEquals(1, new HashSet<>(trss).size());
	}

	@Test
	public void testNonLinearRefused() throws Exception {
		try {
			// The right side copies x twice.
			parse("(VAR x) (RULES f(x) -> g(x, x))");
			fail("a non-linear rule was accepted");
		} catch (UnsupportedTRSException e) {
			// expected
		}
		try {
			// x occurs twice on the left side.
			parse("(VAR x) (RULES f(x, x) -> a)");
			fail("a non-left-linear rule was accepted");
		} catch (UnsupportedTRSException e) {
			// expected
		}
	}

	@Test
	public void testCombinations() {
		// The Cartesian product takes one element from each list, giving 2 × 3 = 6 lists.
		List<ArrayList<Integer>> product = CombinatoryUtils.generateCombinations(
				Arrays.asList(Arrays.asList(1, 2), Arrays.asList(5, 9, 6)));
		assertEquals(6, product.size());
		assertEquals(Arrays.asList(1, 5), product.get(0));
		// The first list takes the first element of each input and the last list takes the last of
		// each: [1, 5] and [2, 6].
		assertEquals(Arrays.asList(2, 6), product.get(5));
		// Two values in three places give 2^3 = 8 distinct lists.
		assertEquals(8, new HashSet<>(CombinatoryUtils.generateNCombis(Arrays.asList(0, 1), 3)).size());

		// positive summands: 4 = 1+3 = 2+2 = 3+1
		assertEquals(Arrays.asList(Arrays.asList(1, 3), Arrays.asList(2, 2), Arrays.asList(3, 1)),
				CombinatoryUtils.generateCombisSum(2, 4));
		// non-negative summands of 2 in three places, from [0,0,2] on, each once
		Set<List<Integer>> seen = new HashSet<>();
		// Starts from [0,0,2] and steps until NoSuchElementException is thrown. Each step has to
		// keep the sum at 2 and give a list not seen before.
		ArrayList<Integer> current = new ArrayList<>(Arrays.asList(0, 0, 2));
		seen.add(current);
		try {
			while (true) {
				current = CombinatoryUtils.getNextIndicesSum(2, current);
				assertEquals(2, current.stream().mapToInt(Integer::intValue).sum());
				assertTrue(seen.add(current));
			}
		} catch (NoSuchElementException e) {
			// Adding 1 to each part maps non-negative triples summing to 2 onto positive triples
			// summing to 5. There are C(4,2) = 6 of these, so all six have been visited.
			assertEquals(CombinatoryUtils.generateCombisSum(3, 5).size(), seen.size());
		}
	}

	@Test
	public void testNextSorted() {
		// In [1,2,3,4] with bound 5 the last entry can still grow, so it becomes 5. The second
		// result, 3, is the position that changed.
		Pair<List<Integer>, Integer> next = CombinatoryUtils.getNextSorted(Arrays.asList(1, 2, 3, 4), 5, 1, false);
		assertEquals(Arrays.asList(1, 2, 3, 5), next.getFirst());
		assertEquals(Integer.valueOf(3), next.getSecond());
		// The last entry already sits at the bound 5, so position 1 grows to 3 and the entries
		// after it refill upward as 4; the position returned is 1.
		next = CombinatoryUtils.getNextSorted(Arrays.asList(1, 2, 5), 5, 1, false);
		assertEquals(Arrays.asList(1, 3, 4), next.getFirst());
		assertEquals(Integer.valueOf(1), next.getSecond());
		// With the last argument true the successor [1,1] has equal entries, unlike the strictly
		// increasing results above.
		next = CombinatoryUtils.getNextSorted(Arrays.asList(0, 1), 1, 0, true);
		assertEquals(Arrays.asList(1, 1), next.getFirst());
		try {
			// With values 1 to 5, [3,4,5] is the last increasing list of three, so it has no
			// successor.
			CombinatoryUtils.getNextSorted(Arrays.asList(3, 4, 5), 5, 1, false);
			fail("no list follows the last one");
		} catch (NoSuchElementException e) {
			assertFalse(false);
		}
	}
}
