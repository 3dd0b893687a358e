package controller;

import decision.Decision;

/**
 * Runs a decision on a worker thread of the window.
 */
public class EventHandlerDecision implements Runnable {

  public EventHandlerDecision(Decision decision) {
    throw new UnsupportedOperationException("not yet written");
  }

  @Override
  public void run() {
    throw new UnsupportedOperationException("not yet written");
  }
}
