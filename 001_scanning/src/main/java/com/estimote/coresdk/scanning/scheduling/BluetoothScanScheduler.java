package com.estimote.coresdk.scanning.scheduling;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;

/**
 * Class responsible for scheduling different kinds of Bluetooth scanning periods.
 * (e.g. background vs foreground, all devices vs given beacons set)
 *
 * @exclude
 */
public interface BluetoothScanScheduler {

  /**
   * wakeup() passes SYSTEM_ALARM. KitKatScanScheduler treats both types alike and only logs which
   * one fired.
   */
  enum AlarmType {
    SYSTEM_ALARM,
    HANDLER_ALARM
  }

  /**
   * Implemented by ScanningModuleImpl, which forwards these calls to its own listener.
   */
  interface ScannerCallback {

    /**
     * Callback for each scanned device.
     */
    void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp);

    /**
     * In KitKatScanScheduler this fires when a scan period ends, after scanning stops and before
     * the wait begins.
     */
    void onScanCycleCompleted();

    /**
     * Callback for any error occurring in the bluetooth scanner.
     */
    void onError(int errorCode);
  }

  /**
   * Changes scan period and wait time of the current scan params. Check
   * concrete implementation for how those changes are supported / delayed.
   */
  void changeCurrentScanPeriods(ScanPeriodData scanPeriodData);

  /**
   * Sets the delay between stopping a scan and the new one being started
   */
  void setScanRequestDelay(long millis);

  /**
   * Read from the params the scheduler holds; in KitKatScanScheduler, a failed start keeps the
   * previous ones.
   */
  ScanType getCurrentScanType();

  /**
   * Starts scanning with the given {@link EstimoteScanParams}, restarting it if already running.
   * Returns whether scanning was started.
   */
  boolean startOrRestart(EstimoteScanParams scanParams);

  /**
   * Removes all repeating alarms for synchronizing scans. Stops scanning.
   */
  void stop();

  /**
   * Same as stop() but also will completely shut down all backing components used for scanning
   */
  void destroy();

  /**
   * Starts or stops scanning and schedules for synchronizing scans with periods or timeouts.
   * Supported alarms for Estimote SDK usage are:
   *   - Handler
   *   - Android Alarm (for scheduling in the background)
   */
  void onAlarmTick(AlarmType alarmType);
}
