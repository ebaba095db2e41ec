/*
 * Wraps one HandlerThread, named EstimoteScanning, and the Handler bound to its looper. The tests
 * check for that name on callbacks that were posted through it.
 */
package com.estimote.coresdk.scanning.internal;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler with a thread of its own: every posted task runs later, once, on that single thread,
 * in the order it was posted.
 *
 * @exclude
 */
public class ThreadedHandler {

  private final Handler handler;

  public ThreadedHandler() {
    HandlerThread thread = new HandlerThread("EstimoteScanning");
    thread.start();
    // getLooper() waits until the started thread has prepared its looper, so start() has to be
    // called first.
    handler = new Handler(thread.getLooper());
  }

  public void post(Runnable task) {
    handler.post(task);
  }
}
