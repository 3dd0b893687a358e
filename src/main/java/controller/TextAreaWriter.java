package controller;

import main.App;
import main.Printing;

/* Periodically moves buffered output into the synthesis or decision text area */
public class TextAreaWriter implements Runnable {

  // boolean which tells the runnable if synthesis or decision output is written
  private final boolean forSynthesis;

  private final App app;

  public TextAreaWriter(boolean forSynthesis) {
    this.forSynthesis = forSynthesis;
    app = App.getInstance();
  }

  /**
   * A null or empty buffer read is skipped, so idle polls append nothing.
   */
  private void appendToTextArea() {
    String text;
    if (forSynthesis) text = Printing.getBufferString();
    else text = Printing.getDecisionBufferString();
    if (text == null || text.isEmpty()) return;
    else app.appendToTextArea(text, forSynthesis);
  }

  @Override
  public void run() {
    // the following loop stops only when the thread is interrupted
    while (true) {
      appendToTextArea();
      try {
        // Polls every 100 ms. Interrupting the thread is the only way to end the loop.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // flush remaining buffer content before shutting down
        appendToTextArea();
        break;
      }
    }
  }
}
