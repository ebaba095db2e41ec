package com.estimote.mgmtsdk.feature.settings;

/**
 * Returned by every asynchronous operation, to cancel the delivery of its result.
 */
public interface CallbackHandler {

  /**
   * The operation's callback receives nothing from now on.
   */
  void drop();
}
