package main;

import decision.Decision;

/**
 * Starts the window without arguments, else the command line.
 */
public class Main {

	public static void main(String[] args) {
		throw new UnsupportedOperationException("not yet written");
	}

	/**
	 * Decides on a thread of its own, waits at most timeoutSeconds (0: no limit) and prints the
	 * answer.
	 * 
	 * @return the answer, null when undecided
	 */
	public static Boolean decide(Decision decision, int timeoutSeconds) {
		throw new UnsupportedOperationException("not yet written");
	}

	public static void printUsage() {
		throw new UnsupportedOperationException("not yet written");
	}

	/**
	 * @return (m, n) for "m-n", (n, n) for "n"
	 */
	public static Pair<Integer, Integer> getNRules(String string) {
		throw new UnsupportedOperationException("not yet written");
	}
}
