/*
 * Sends every SDK log line through android.util.Log under one tag, so a single logcat filter shows
 * them all.
 */
package com.estimote.coresdk.common.internal.utils;

import android.util.Log;

/**
 * Logging for the whole SDK, under one tag.
 *
 * @exclude
 */
public final class L {

  public static final String TAG = "EstimoteSDK";

  private L() {
  }

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  /**
   * Logs only when {@code enabled} is true; callers pass their own DBG switch, so a disabled call
   * never reaches the platform log.
   */
  public static void d(boolean enabled, String msg) {
    if (enabled) {
      d(msg);
    }
  }

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  /**
   * Passing the throwable makes logcat print its stack trace under the same tag.
   */
  public static void e(String msg, Throwable throwable) {
    Log.e(TAG, msg, throwable);
  }
}
