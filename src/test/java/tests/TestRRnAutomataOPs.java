/*
 * Checks automaton operations on the base automata built from TRS files: for each file, the
 * rewrite-relation automaton intersected with its own complement must accept nothing. A second
 * test feeds an ill-sorted rule to the automaton construction and requests automata several times,
 * expecting every request to throw within the timeout.
 */
package tests;

import automata.BaseAutomata;
import automata.RRnAutomaton;

import formulas.RelationType;

import funs.Signature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import main.Printing;
import main.Utils;

import org.junit.Assert;
import org.junit.Test;

import parser.Parser;

import trss.FunTerm;
import trss.TRS;

public class TestRRnAutomataOPs {
	
    @Test
	public void testComplementIntersect () {
		Printing.setStyle(Printing.Style.PURE);
		
		// Every regular file under the directory is tried, whatever its extension; files the
		// parser rejects are skipped by the helper.
		try (Stream<Path> walk1 = Files.walk(Paths.get(System.getProperty("trs.dir", "src/test/resources/trs")));
				Stream<Path> walk2 = Files.walk(Paths.get(System.getProperty("trs.dir", "src/test/resources/trs")))) {
			walk1.forEach(filePath -> {
				if (Files.isRegularFile(filePath))
					testComplementIntersectHelper (filePath);
			});
			walk2.forEach(filePath -> {
				if (Files.isRegularFile(filePath))
					testComplementIntersectHelper (filePath);
			});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
	}

	/**
	 * A base automaton or GTT whose computation fails leaves no later caller waiting for it.
	 */
	@Test(timeout = 10000)
	public void testFailedComputation() throws Exception {
		Parser parser = new Parser();
		parser.parseTestFileString("(SIG (f A -> A) (a A) (b B))");
		Signature sig = parser.getSignature();
		// an ill-sorted rule, which the parser refuses, makes the GTT construction throw
		TRS trs = new TRS();
		trs.addRule(new FunTerm(sig.getFun("a")), new FunTerm(sig.getFun("b")));
		// RRel is requested twice, so the second request comes after a failed one; each request
		// must throw rather than block.
		for (RelationType type : new RelationType[] {RelationType.RRel, RelationType.RRel, RelationType.RStar}) {
			try {
				BaseAutomata.getAutomaton(trs, sig, type);
				Assert.fail("an automaton of an ill-sorted rule was computed");
			} catch (RuntimeException | InterruptedException e) {
				// expected
			}
		}
		BaseAutomata.deleteAutomata(trs, sig);
	}

	private void testComplementIntersectHelper(Path filePath)
	{
			System.out.println(filePath);
			// parse file containing the TRSs
			Parser parser = new Parser();
			try {
				parser.parseTestFile(filePath.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// test complement operation
			try {
				TRS trs = Utils.getUnionTRS(parser.getTRSs());
				Signature sig = parser.getSignature();
				RRnAutomaton a = BaseAutomata.getAutomaton(trs, sig, RelationType.RRel);
				// a is cloned so that complementing notA leaves a unchanged for the intersection.
				RRnAutomaton notA = a.clone();
				notA.complement(sig);
				a.intersect(notA, sig.onlyConstants());
				if (a.hasNonEmptyLanguage())
					Assert.fail ("Intersection of a and ~a should have emtpy language!");
				else
					System.out.println ("Successfully tested a & ~a!");
				// Called after the check, with the same trs and sig that were used to request the
				// automaton.
				BaseAutomata.deleteAutomata(trs,sig);
			} catch (InterruptedException e) {
				System.out.println ("Got interrupted!");
			}
		
	}

}
