package controller;

import main.App;
import main.Printing;

import synthesis.Synthesis;

/**
 * Runs a synthesis on a worker thread of the window. Its output goes through the synthesis buffer,
 * which a {@link TextAreaWriter} moves into the synthesis output area.
 */
public class EventHandlerSynthesis implements Runnable {

  private final Synthesis synthesis;

  public EventHandlerSynthesis(Synthesis synthesis) {
    this.synthesis = synthesis;
  }

  @Override
  public void run() {
    Thread writer = new Thread(new TextAreaWriter(true));
    writer.start();
    try {
      synthesis.synthesize();
    } catch (InterruptedException e) {
      Printing.writeSynthesis("stopped");
    } catch (Exception e) {
      Printing.writeSynthesis(e.getMessage() == null ? e.toString() : e.getMessage());
    }
    // the writer flushes the buffer before it ends
    writer.interrupt();
    App.getInstance().stopSynthesis();
  }
}
