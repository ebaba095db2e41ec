/*
 * The single tick Runnable is both the task that gets posted and the token that removeCallbacks
 * looks for. This means setAlarm and cancelAlarm only affect this manager's own pending alarm, and
 * each tick wakes the module from the main thread.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.scanning.module.ScanningModule;

/**
 * An AlarmManager on the main looper: one alarm pending at a time, {@link #setAlarm(long)}
 * replacing it, and each alarm ending in {@link ScanningModule#wakeup()} of the module set with
 * {@link #setScanningModule(ScanningModule)}. Built before the module (the module's factory takes
 * it), it is pointed at the module before scanning starts. It runs while the app's process does
 * and does not wake a sleeping device.
 *
 * @exclude
 */
public class HandlerAlarmManager implements AlarmManager {

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      scanningModule.wakeup();
    }
  };
  /**
   * Volatile because it is set on the thread that builds the manager and read when tick runs on
   * the main thread.
   */
  private volatile ScanningModule scanningModule;

  public void setScanningModule(ScanningModule scanningModule) {
    this.scanningModule = scanningModule;
  }

  @Override
  public void setAlarm(long scanPeriod) {
    // Removing the old alarm first keeps at most one pending. For example, setAlarm(5000) followed
    // by setAlarm(2000) fires once, after 2000 ms.
    handler.removeCallbacks(tick);
    handler.postDelayed(tick, scanPeriod);
  }

  @Override
  public void cancelAlarm() {
    handler.removeCallbacks(tick);
  }
}
