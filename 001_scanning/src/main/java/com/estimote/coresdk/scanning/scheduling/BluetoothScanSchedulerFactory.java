/*
 * Picks the scheduler class from the API level and the FORCE_OLD_SCANNING_API flag.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Returns specific implementation of scheduler for Bluetooth scanner depending on Android API version.
 *
 * @exclude
 */
public class BluetoothScanSchedulerFactory {

  /**
   * All three schedulers get the same handler, params, scanner, callback and alarm manager. Only
   * the KitKat one gets no timer.
   */
  public BluetoothScanScheduler getScanSchedulerForAndroidVersion(
      int androidVersion, Context context, AlarmManager alarmManager,
      BluetoothScannerAdapter scanner, EstimoteScanParams scanParams,
      ThreadedHandler handler, SystemTime timer, BluetoothScanScheduler.ScannerCallback scannerCallback) {
    // API 24 and above gives Nougat and API 21 to 23 gives Lollipop, unless the flag is set.
    // Anything below 21, or any level with the flag set, falls through to KitKat. For example, API
    // 26 with the flag set gets KitKatScanScheduler.
    if (androidVersion >= Build.VERSION_CODES.N &&
        !Flags.FORCE_OLD_SCANNING_API.isSet(context)) {
      return new NougatScanScheduler(handler, scanParams, scanner, scannerCallback, alarmManager, timer);
    } else if (androidVersion >= Build.VERSION_CODES.LOLLIPOP &&
        !Flags.FORCE_OLD_SCANNING_API.isSet(context)) {
      return new LollipopScanScheduler(handler, scanParams, scanner, scannerCallback, alarmManager, timer);
    } else {
      return new KitKatScanScheduler(handler, scanParams, scanner, scannerCallback, alarmManager);
    }
  }
}
