package controller;

import synthesis.Synthesis;

/**
 * Runs a synthesis on a worker thread of the window.
 */
public class EventHandlerSynthesis implements Runnable {

  public EventHandlerSynthesis(Synthesis synthesis) {
    throw new UnsupportedOperationException("not yet written");
  }

  @Override
  public void run() {
    throw new UnsupportedOperationException("not yet written");
  }
}
