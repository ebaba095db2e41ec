/*
 * Puts a scheduler chosen for the running API level behind the ScanningModule interface and keeps
 * a flag for whether scanning is on. The constructor builds a scanner adapter and a scheduler with
 * this object as the callback of both. Per-device and cycle-completed results are then posted to
 * the handler before they reach the listener. Errors are passed on directly on the calling thread.
 */
package com.estimote.coresdk.scanning.module;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Class responsible for Bluetooth LE scanning.
 *
 * The class starts and stops Bluetooth scanner (adapter) periodically based on given ScanParams (important are
 * scanPeriod - time for each scan to work - and wait time: pause between each constituent scan).
 *
 * This is done based on the scanning scheduler, which depending on Android version, gives us alarms
 * during which we should start and stop scanning.
 *
 * @exclude
 */
class ScanningModuleImpl implements ScanningModule, BluetoothScanScheduler.ScannerCallback {

  private static final boolean DBG = false;

  private final SystemTime timer;
  private final BluetoothScanScheduler bluetoothScanScheduler;
  private Listener listener;
  /**
   * Set only by a successful start and cleared only by stopScanning. The scheduler's own state may
   * differ from it.
   */
  private boolean isScanning = false;
  /**
   * Timestamp of the last start or completed cycle, used only to log how long a cycle took.
   */
  private Long lastScanCycle;

  ScanningModuleImpl(Context context, ThreadedHandler handler, SystemTime time,
      AlarmManager alarmManager, EstimoteScanParams initialScanParams,
      BluetoothAdapterFactory adapterFactory, BluetoothScanSchedulerFactory schedulerFactory) {
    this.handler = handler;
    this.timer = time;
    this.lastScanCycle = 0L;
    // The application context is passed to both factories. The adapter reports to this object, and
    // the scheduler also calls back into it.
    bluetoothScanScheduler = schedulerFactory.getScanSchedulerForAndroidVersion(
        Build.VERSION.SDK_INT, context.getApplicationContext(), alarmManager,
        adapterFactory.getAdapterForAndroidVersion(Build.VERSION.SDK_INT,
            context.getApplicationContext(), this), initialScanParams, handler, time, this);
  }

  @Override
  public void setListener(Listener callback) {
    this.listener = callback;
  }

  @Override
  public void startScanning(EstimoteScanParams scanParams) {
    // A failed restart leaves an earlier true flag as it was, so the listener can still be told
    // that scanning has started.
    final boolean isScanStarted = bluetoothScanScheduler.startOrRestart(scanParams);
    if (isScanStarted) {
      isScanning = true;
      lastScanCycle = timer.getElapsedRealtime();
    }
    if (isScanning) {
      // The listener is used without a null check, so setListener must be called before any start,
      // stop or scanner callback.
      listener.onScanStarted();
    }
  }

  @Override
  public void changeCurrentScanPeriods(ScanPeriodData newScanPeriods) {
    bluetoothScanScheduler.changeCurrentScanPeriods(newScanPeriods);
  }

  @Override
  public void setScanRequestDelay(long millis) {
    bluetoothScanScheduler.setScanRequestDelay(millis);
  }

  @Override
  public void stopScanning() {
    // Repeated calls do nothing until scanning is started again. The listener is told before the
    // flag is cleared.
    if (isScanning) {
      bluetoothScanScheduler.stop();
      listener.onScanStopped();
      isScanning = false;
    }
  }

  @Override
  public void wakeup() {
    // Feeds the scheduler a tick marked as a system alarm, which moves it to its next scan or wait
    // phase.
    bluetoothScanScheduler.onAlarmTick(BluetoothScanScheduler.AlarmType.SYSTEM_ALARM);
  }

  @Override
  public boolean isScanning() {
    return isScanning;
  }

  @Override
  public ScanType getCurrentScanType() {
    return bluetoothScanScheduler.getCurrentScanType();
  }

  @Override
  public void destroy() {
    bluetoothScanScheduler.destroy();
    L.d(DBG, "Scanning module destroyed.");
  }

  /**
   * Thread that per-device and cycle-completed results are posted to.
   */
  private ThreadedHandler handler;

  @Override public void onLeScan(final BluetoothDevice device, final int rssi,
      final ScanRecord scanRecord, final long timestampNanos) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onLeScan(device, rssi, scanRecord, timestampNanos);
      }
    });
  }

  @Override public void onScanCycleCompleted() {
    final long now = timer.getCurrentEpochTime();
    // The first interval is measured from the start time, which is read with getElapsedRealtime
    // and not with getCurrentEpochTime.
    L.d(DBG, "Scan cycle completed after " + (now - lastScanCycle) + " ms");
    lastScanCycle = now;
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onScanCycleCompleted();
      }
    });
  }

  /**
   * Not posted to the handler, unlike the other two callbacks.
   */
  @Override public void onError(int errorCode) {
    listener.onError(errorCode);
  }
}
