/*
 * Tests the synthesis and the signature generators. parseSynthesis writes a problem text to a
 * temporary file and reads it back as a Synthesis. The output of the Synthesis is caught in the
 * printing buffer and parsed again as a TRS file, so its shape can be checked. Other tests build
 * generators from a pattern or an unsorted signature, and check that an endless search ends with
 * an InterruptedException once its thread is interrupted.
 */
package tests;

import funs.SignatureGenerator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.Printing;

import org.junit.Assert;
import org.junit.Test;

import parser.Parser;

import synthesis.Synthesis;

import trss.Rule;
import trss.TRS;
import trss.Term;

public class TestSynthesis {

	private static Synthesis parseSynthesis(String text) throws IOException {
		File file = File.createTempFile("synthesis", ".txt");
		file.deleteOnExit();
		// parseSynthFile reads by path, so the text has to exist as a real file; it is removed
		// when the JVM exits.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return new Parser().parseSynthFile(file.getPath());
	}

	/**
	 * ~CR with two rules between constants needs a peak a -> b, a -> c with three constants; it
	 * is found once, not again under a renaming of its constants.
	 */
	@Test
	public void testSynthesisFile() throws Exception {
		Synthesis synthesis = parseSynthesis("(FORMULA ~CR)\n(SIG_GEN (0 0 0))\n(VARIABLES 0)\n(RULES 2)\n(SIZE 1)\n");
		// The buffer is set up before synthesize writes, so all of its output can be read back.
		Printing.setupBuffer();
		synthesis.synthesize();
		String output = Printing.getBufferString();

		Parser parser = new Parser();
		// The printed result is itself a TRS file, so the parser can check its structure.
		parser.parseTestFileString(output.trim());
		List<TRS> trss = parser.getTRSs();
		Assert.assertEquals(output, 1, trss.size());
		List<Rule> rules = trss.get(0).getRules();
		Assert.assertEquals(output, 2, rules.size());
		Term lhs = rules.get(0).getLhs();
		Assert.assertEquals(output, lhs, rules.get(1).getLhs());
		Set<Term> consts = new HashSet<>();
		consts.add(lhs);
		consts.add(rules.get(0).getRhs());
		consts.add(rules.get(1).getRhs());
		// The two rules share one left side and have two different right sides, which gives three
		// distinct constants.
		Assert.assertEquals(output, 3, consts.size());
	}

	/**
	 * A constant that the formula names is not interchangeable with the others: b -> a is found,
	 * although it is no canonical renaming of a -> b.
	 */
	@Test
	public void testNamedConstants() throws Exception {
		Synthesis synthesis = parseSynthesis("(FORMULA b ->* a)\n(FUN a:0 b:0)\n(VARIABLES 0)\n(RULES 1)\n(SIZE 1)\n");
		Printing.setupBuffer();
		synthesis.synthesize();
		// The buffer text is trimmed and given one newline, so the comparison does not depend on
		// trailing whitespace.
		Assert.assertEquals("(RULES\n  b -> a\n)\n", Printing.getBufferString().trim() + "\n");
	}

	@Test
	public void testSignatureGenerators() {
		Parser parser = new Parser();
		// The pattern alternates an arity-0 and an arity-1 symbol without end. getSignature(n)
		// takes the first n symbols, numbered per kind: c0, g0, c1, g1, c2.
		parser.parseSignatureGenerator("(0 1)*");
		SignatureGenerator gen = parser.getSignatureGenerator();
		Assert.assertEquals("c0:0", gen.getSignature(1).toString());
		Assert.assertEquals("c0:0, g0:1, c1:0, g1:1, c2:0", gen.getSignature(5).toString());

		// Without a star the pattern holds only two symbols, so asking for three gives null.
		parser.parseSignatureGenerator("(0 0)");
		gen = parser.getSignatureGenerator();
		Assert.assertEquals("c0:0, c1:0", gen.getSignature(2).toString());
		Assert.assertNull(gen.getSignature(3));

		// The prefix gives one symbol of arity 2 and one of arity 3, named f0 and h0, and then
		// constants repeat.
		parser.parseSignatureGenerator("(2 3)(0)*");
		gen = parser.getSignatureGenerator();
		Assert.assertEquals("f0:2, h0:3, c0:0, c1:0", gen.getSignature(4).toString());

		// A fixed signature acts as a finite generator that yields its symbols in the order
		// written.
		parser.parseUnsortedSignature("f:2, a:0");
		gen = parser.getSignatureGenerator();
		Assert.assertEquals("f:2", gen.getSignature(1).toString());
		Assert.assertEquals("f:2, a:0", gen.getSignature(2).toString());
		Assert.assertNull(gen.getSignature(3));
	}

	/**
	 * A search over an infinite generator runs until its thread is interrupted.
	 */
	@Test
	public void testInterrupt() throws Exception {
		Synthesis synthesis = parseSynthesis("(FORMULA ~CR)\n(SIG_GEN (0 1)*)\n(VARIABLES 1)\n(RULES 1-2)\n(SIZE 3)\n");
		Printing.setupBuffer();
		// The lambda cannot assign a local variable, so the exception goes into an array that is
		// read after join.
		Exception[] thrown = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				synthesis.synthesize();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		thread.start();
		// After one second the thread has to still be running, which shows the search was under
		// way when interrupted.
		Thread.sleep(1000);
		Assert.assertTrue(thread.isAlive());
		thread.interrupt();
		// Waits up to three seconds for the thread to end after the interrupt.
		thread.join(3000);
		Assert.assertFalse(thread.isAlive());
		Assert.assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof InterruptedException);
	}
}
