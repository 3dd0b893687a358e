package automata;

/**
 * Thrown when no witness tuple can be built from an automaton.
 */
public class WitnessGenerationException extends Exception {

	private static final long serialVersionUID = 1L;
}
