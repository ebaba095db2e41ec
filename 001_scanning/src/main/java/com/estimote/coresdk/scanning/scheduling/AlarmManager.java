/*
 * Contract for one pending timer that the schedulers set and cancel.
 */
package com.estimote.coresdk.scanning.scheduling;

/**
 * @exclude
 */
public interface AlarmManager {

  /**
   * Each call passes the delay, in milliseconds, until the next tick.
   */
  void setAlarm(long scanPeriod);

  void cancelAlarm();
}
