/*
 * Builds the scanning module and hides the concrete implementation class behind the ScanningModule
 * interface.
 */
package com.estimote.coresdk.scanning.module;

import android.content.Context;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;

/**
 * @exclude
 */
public class ScanningModuleFactory {

  /**
   * Hands every dependency to the implementation unchanged. The implementation then picks the
   * adapter and scheduler for the running API level through the given factories.
   */
  public ScanningModule create(Context context, ThreadedHandler handler, SystemTime timer,
      AlarmManager alarmManager, EstimoteScanParams initialScanParams,
      BluetoothAdapterFactory adapterFactory, BluetoothScanSchedulerFactory schedulerFactory) {
    return new ScanningModuleImpl(context, handler, timer, alarmManager, initialScanParams,
        adapterFactory, schedulerFactory);
  }
}
