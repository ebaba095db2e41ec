/*
 * Adds nothing to LollipopScanScheduler. Every method is inherited, so its state machine and
 * request-delay rule apply unchanged.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Scheduler for API 24+. It schedules as LollipopScanScheduler does; Android 7's limit on how
 * often an app may start scans is met through the scan request delay.
 */
class NougatScanScheduler extends LollipopScanScheduler {

  NougatScanScheduler(ThreadedHandler handler, EstimoteScanParams scanParams,
      BluetoothScannerAdapter scanner, ScannerCallback callback, AlarmManager alarmManager,
      SystemTime timer) {
    // The arguments are passed through as given, so the same null checks on handler, scanParams
    // and callback apply here.
    super(handler, scanParams, scanner, callback, alarmManager, timer);
  }
}
