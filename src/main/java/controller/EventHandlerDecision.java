package controller;

import decision.Decision;

import main.App;
import main.Main;
import main.Printing;

/**
 * Runs a decision on a worker thread of the window. Its output goes through the decision buffer,
 * which a {@link TextAreaWriter} moves into the decision output area.
 */
public class EventHandlerDecision implements Runnable {

  private final Decision decision;

  public EventHandlerDecision(Decision decision) {
    this.decision = decision;
  }

  @Override
  public void run() {
    Thread writer = new Thread(new TextAreaWriter(false));
    writer.start();
    try {
      // prints YES, NO or MAYBE; when this thread is interrupted it prints nothing and keeps the
      // interrupt flag set
      Main.decide(decision, 0);
      if (Thread.currentThread().isInterrupted()) {
        Printing.writeOut("stopped");
      } else {
        String witnesses = Printing.getWitnessBufferString();
        if (witnesses != null && !witnesses.isEmpty()) Printing.writeOut(witnesses);
      }
    } catch (Exception e) {
      Printing.writeOut(e.getMessage() == null ? e.toString() : e.getMessage());
    }
    // the writer flushes the buffer before it ends
    writer.interrupt();
    App.getInstance().stopDecision();
  }
}
