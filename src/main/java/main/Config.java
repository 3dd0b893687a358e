/*
 * Holds two process-wide switches, multithreaded decision (on by default) and witnesses (off by
 * default); the fields are volatile so worker threads see changes made on other threads.
 */
package main;

/**
 * Global switches of the decision procedure.
 */
public class Config {

	private static volatile boolean multithreadedDecision = true;
	private static volatile boolean witnesses = false;

	public static void deactivateMultithreadedDecision() {
		multithreadedDecision = false;
	}

	public static boolean isMultithreadedDecision() {
		return multithreadedDecision;
	}

	public static void activateWitnesses() {
		witnesses = true;
	}

	public static void deactivateWitnesses() {
		witnesses = false;
	}

	public static boolean isWitnesses() {
		return witnesses;
	}
}
