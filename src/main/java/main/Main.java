/*
 * Dispatches between the JavaFX window (no arguments) and the command line. On the command line,
 * run reads options, parses the TRS file, picks the formula (given, else the file's problem, else
 * CR) and decides it on a daemon thread under an optional time-out; -s instead runs the synthesis
 * that a file describes. Exit codes are 0 when the input was processed, 1 when reading failed or
 * the synthesis was interrupted, and 2 for a usage error.
 */
package main;

import decision.Decision;
import decision.UnsupportedTRSException;

import formulas.CrAll;
import formulas.Formula;

import java.io.IOException;

import javafx.application.Application;

import parser.FormulaParser;
import parser.Parser;

/**
 * Starts the window without arguments, else the command line.
 */
public class Main {

	private static final String USAGE = String.join("\n",
			"Usage:",
			"  java -jar <jar>                      starts the window",
			"  java -jar <jar> [-t seconds] [-v pure|medium|full] [-w] [FORMULA] FILE",
			"      decides FORMULA (default: the problem of FILE, else CR) for the TRSs in FILE",
			"      and prints YES, NO or MAYBE",
			"      -t  time-out in seconds (0: none)",
			"      -v  output: pure (the answer), medium (also sizes of automata), full (automata)",
			"      -w  prints witnesses, e.g. the counterexample of a false universal formula",
			"  java -jar <jar> -s FILE              runs the synthesis that FILE describes",
			"",
			"Input format:",
			"  (VAR x y)                  variables",
			"  (FUN f:2 g:1 a:0)          unsorted signature (optional)",
			"  (SIG (f A B -> B) (a A))   sorted signature (optional)",
			"  (RULES f(x, a) -> b ...)   a TRS; the i-th RULES block is TRS i",
			"  (PROBLEM COMMUTATION)      decides Com(0,1) when no formula is given",
			"  Synthesis files: (FORMULA ~CR) (SIG_GEN (0 0 1)) (VARIABLES 1) (RULES 1-2) (SIZE 4)",
			"  (DEPTH 2) (FIXED_SIG) (OPT)",
			"",
			"Formula syntax:",
			"  forall s, t (F)   exists u (F)   ~F   F & G   F | G   F => G   F <=> G   [0,1] F",
			"  s REL t, where s and t are variables or terms and REL is one of",
			"    -> ->= ->* ->+ ->! -||-> ->e ->e+ ->e* ->be ->be+ ->be* <-> <->* join meet =",
			"    or an inverse: <- =<- *<- +<- !<- <-||- e<- +e<- *e<- be<- +be<- *be<-",
			"  properties: CR WCR SCR UN UNC NFP SN WN (optionally of a term variable: CR(t)),",
			"    NF(t), Fin(REL, t), diamond(REL), SCR(REL), UN(REL), Com(0, 1), LCom(0, 1),",
			"    and the ground variants GCR GWCR GSCR GUN GUNC GNFP Gdiamond GCom GLCom");

	public static void main(String[] args) {
		if (args.length == 0)
			Application.launch(App.class);
		else
			System.exit(run(args));
	}

	/**
	 * Runs the command line.
	 * 
	 * @param args the arguments (at least one)
	 * @return the exit code: 0 when the input was processed, else non-zero
	 */
	public static int run(String[] args) {
		// -s is recognised only with exactly two arguments; with any other count it reaches the
		// option loop and is rejected there as an unknown option.
		if (args.length == 2 && args[0].equals("-s"))
			return synthesize(args[1]);
		int timeout = 0;
		Printing.Style style = Printing.Style.PURE;
		boolean witnesses = false;
		int i = 0;
		try {
			// Options are read up to the first argument without a leading dash; -t and -v consume
			// the next argument, and a missing one throws ArrayIndexOutOfBoundsException, caught
			// below as a usage error.
			for (; i < args.length && args[i].startsWith("-"); i++) {
				switch (args[i]) {
				case "-t":
					timeout = Integer.parseInt(args[++i]);
					if (timeout < 0)
						return usage();
					break;
				case "-v":
					String value = args[++i];
					if (!value.matches("pure|medium|full"))
						return usage();
					// valueOf needs the constant's upper-case name, so medium becomes MEDIUM.
					style = Printing.Style.valueOf(value.toUpperCase());
					break;
				case "-w":
					witnesses = true;
					break;
				default:
					return usage();
				}
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return usage();
		}
		// What remains must be FILE alone or FORMULA then FILE; for example "-t 5 CR f.trs" stops
		// the loop at i = 2 and leaves two arguments.
		if (args.length - i != 1 && args.length - i != 2)
			return usage();
		Printing.setStyle(style);

		Parser parser = new Parser();
		Formula formula;
		try {
			parser.parseTestFile(args[args.length - 1]);
			if (args.length - i == 2)
				formula = new FormulaParser(parser.getSignature()).parseFormula(args[i]);
			else
				formula = parser.getFormula() != null ? parser.getFormula() : new CrAll();
		} catch (UnsupportedTRSException e) {
			Printing.writeOut("MAYBE");
			Printing.writeOut(e.getMessage());
			return 0;
		} catch (IOException e) {
			Printing.writeOut("Cannot read " + args[args.length - 1] + ": " + e.getMessage());
			return 1;
		} catch (RuntimeException e) {
			Printing.writeOut(e.getMessage());
			return usage();
		}

		// Witnesses are buffered during the decision and printed afterwards, so they follow the
		// YES or NO line.
		if (witnesses) {
			Config.activateWitnesses();
			Printing.setupWitnessBuffer();
		} else {
			// Config is static, so it is reset here in case an earlier run in the same process
			// switched witnesses on.
			Config.deactivateWitnesses();
		}
		decide(new Decision(formula, parser.getTRSs(), parser.getSignature()), timeout);
		if (witnesses) {
			String text = Printing.getWitnessBufferString();
			if (!text.isEmpty())
				Printing.writeOut(text.stripTrailing());
		}
		return 0;
	}

	private static int usage() {
		printUsage();
		return 2;
	}

	private static int synthesize(String path) {
		try {
			new Parser().parseSynthFile(path).synthesize();
			return 0;
		} catch (IOException e) {
			Printing.writeOut("Cannot read " + path + ": " + e.getMessage());
			return 1;
		} catch (InterruptedException e) {
			return 1;
		} catch (RuntimeException e) {
			Printing.writeOut(e.getMessage());
			return usage();
		}
	}

	/**
	 * Decides on a thread of its own, waits at most timeoutSeconds (0: no limit) and prints the
	 * answer: YES, NO, or MAYBE with the reason. If the calling thread is interrupted while it
	 * waits, the decision is interrupted, nothing is printed and the caller's interrupt flag is
	 * set again.
	 * 
	 * @return the answer, null when undecided
	 */
	public static Boolean decide(Decision decision, int timeoutSeconds) {
		// One-element arrays let the lambda, which can capture only effectively final locals, hand
		// back the answer and any error.
		Boolean[] answer = new Boolean[1];
		Exception[] error = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				answer[0] = decision.decide();
			} catch (InterruptedException e) {
				// stopped by the caller
			} catch (UnsupportedTRSException | RuntimeException e) {
				error[0] = e;
			}
		});
		// A daemon thread does not keep the JVM alive, so a decision abandoned after a time-out
		// cannot block exit.
		thread.setDaemon(true);
		thread.start();
		try {
			// join(0) waits without limit, which is how a time-out of 0 means none; the long
			// factor keeps large second counts from overflowing int.
			thread.join(timeoutSeconds * 1000L);
		} catch (InterruptedException e) {
			thread.interrupt();
			Thread.currentThread().interrupt();
			return null;
		}
		// Still alive after join means the time-out passed; the worker is only asked to stop, and
		// MAYBE is printed without waiting for it.
		if (thread.isAlive()) {
			thread.interrupt();
			Printing.writeOut("MAYBE");
			Printing.writeOut("Time-out after " + timeoutSeconds + " seconds.");
			return null;
		}
		// Errors are checked before the answer is printed because answer[0] stays null when decide
		// threw, and unboxing it would fail.
		if (error[0] instanceof UnsupportedTRSException) {
			Printing.writeOut("MAYBE");
			Printing.writeOut(error[0].getMessage());
			return null;
		}
		if (error[0] != null) {
			Printing.writeOut("Error: " + error[0].getMessage());
			return null;
		}
		Printing.writeOut(answer[0] ? "YES" : "NO");
		return answer[0];
	}

	/**
	 * Writes the usage and the input format.
	 */
	public static void printUsage() {
		Printing.writeOut(USAGE);
	}

	/**
	 * @return (m, n) for "m-n", (n, n) for "n"
	 */
	public static Pair<Integer, Integer> getNRules(String string) {
		// Without a dash both bounds come from the same element: "1-2" gives (1, 2) and "3" gives
		// (3, 3).
		String[] bounds = string.trim().split("-");
		int min = Integer.parseInt(bounds[0].trim());
		int max = Integer.parseInt(bounds[bounds.length - 1].trim());
		return new Pair<Integer, Integer>(min, max);
	}
}
