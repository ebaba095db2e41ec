/*
 * Wraps the two platform clocks in instance methods, which a test subclass can override to control
 * time.
 */
package com.estimote.coresdk.common.internal.time;

import android.os.SystemClock;

/**
 * The two clocks the SDK reads, kept behind one class so tests can replace them.
 *
 * @exclude
 */
public class SystemTime {

  /**
   * @return milliseconds since boot, counting deep sleep; the base of elapsed-realtime alarms
   */
  public long getElapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  /**
   * @return wall-clock milliseconds since 1970
   */
  public long getCurrentEpochTime() {
    // Can jump when the user or the network changes the clock, unlike elapsed realtime.
    return System.currentTimeMillis();
  }
}
