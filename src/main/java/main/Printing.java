package main;

/**
 * The printing style and the output buffers. Decision output, synthesis results and witnesses go
 * into their buffers when these were set up (the window drains them), else to standard output.
 */
public class Printing {

	public enum Style { NOTHING, PURE, MEDIUM, FULL, HTML, LATEX }

	private static volatile Style style = Style.PURE;

	private static volatile StringBuffer buffer;
	private static volatile StringBuffer decisionBuffer;
	private static volatile StringBuffer witnessBuffer;

	public static Style getStyle() {
		return style;
	}

	public static void setStyle(Style newStyle) {
		style = newStyle;
	}

	/**
	 * Automata are printed only in the styles MEDIUM and FULL.
	 */
	public static boolean printingPossible() {
		return style == Style.MEDIUM || style == Style.FULL;
	}

	public static void setupBuffer() {
		buffer = new StringBuffer();
	}

	public static void setupDecisionBuffer() {
		decisionBuffer = new StringBuffer();
	}

	public static void setupWitnessBuffer() {
		witnessBuffer = new StringBuffer();
	}

	/**
	 * Writes decision output.
	 */
	public static void writeOut(String text) {
		write(decisionBuffer, text);
	}

	/**
	 * Writes a synthesis result.
	 */
	public static void writeSynthesis(String text) {
		write(buffer, text);
	}

	/**
	 * Writes a witness; without a witness buffer it goes out as decision output.
	 */
	public static void writeWitness(String text) {
		if (witnessBuffer == null)
			writeOut(text);
		else
			witnessBuffer.append(text.endsWith("\n") ? text : text + "\n");
	}

	private static void write(StringBuffer target, String text) {
		if (target == null)
			System.out.println(text);
		else
			target.append(text.endsWith("\n") ? text : text + "\n");
	}

	public static String getBufferString() {
		return drain(buffer);
	}

	public static String getDecisionBufferString() {
		return drain(decisionBuffer);
	}

	public static String getWitnessBufferString() {
		return drain(witnessBuffer);
	}

	/**
	 * Returns what was written since the last call and empties the buffer; null without a buffer.
	 */
	private static String drain(StringBuffer target) {
		if (target == null)
			return null;
		synchronized (target) {
			String text = target.toString();
			target.setLength(0);
			return text;
		}
	}
}
