/*
 * Runs scanning on the oldest API path by switching the scanner between a scan phase and a wait
 * phase, with an AlarmManager alarm marking the end of each phase. A successful start moves the
 * state from INITIALIZED to SCANNING. Each alarm tick, run on the handler, stops the scanner,
 * reports a completed cycle and enters WAITING. The next tick starts scanning again. New periods
 * can be set in mid-cycle, which reschedules the pending alarm. stop and destroy return the state
 * to INITIALIZED, and ticks are then ignored.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Scheduler for old versions of Android API. It supports scanning all devices for given
 * scanning periods.
 */
class KitKatScanScheduler implements BluetoothScanScheduler {

  private final static boolean DBG = false;

  private enum State {
    INITIALIZED,
    SCANNING,
    WAITING;
  }

  private final BluetoothScannerAdapter bluetoothScanner;
  private final ThreadedHandler handler;
  private final ScannerCallback callback;
  private final AlarmManager alarmManager;

  private EstimoteScanParams scanParams;
  private State state;

  KitKatScanScheduler(ThreadedHandler handler, EstimoteScanParams scanParams,
      BluetoothScannerAdapter scanner, ScannerCallback callback, AlarmManager alarmManager) {
    this.handler = Preconditions.checkNotNull(handler, "handler == null");
    this.scanParams = Preconditions.checkNotNull(scanParams, "currentScanParams == null");
    this.callback = Preconditions.checkNotNull(callback, "callback != null");
    this.bluetoothScanner = scanner;
    this.alarmManager = alarmManager;
    changeState(State.INITIALIZED);
  }

  @Override
  public void setScanRequestDelay(long millis) {
    // this scheduler does not use a scan request delay
  }

  /**
   * Example: with 10000 ms scan and 0 ms wait, switching to 10000 and 5000 changes the wait. While
   * SCANNING, the alarm is cancelled and set to a full 10000 ms from now. In INITIALIZED, the
   * alarm is only cancelled.
   */
  @Override
  public void changeCurrentScanPeriods(ScanPeriodData scanPeriodData) {
    // the alarm is rescheduled when the scan period or the wait time changes
    if (scanParams.getScanPeriods().scanPeriodMillis != scanPeriodData.scanPeriodMillis ||
        scanParams.getScanPeriods().waitTimeMillis != scanPeriodData.waitTimeMillis) {
      alarmManager.cancelAlarm();
      if (this.state == State.SCANNING) {
        alarmManager.setAlarm(scanPeriodData.scanPeriodMillis);
      } else if (this.state == State.WAITING) {
        alarmManager.setAlarm(scanPeriodData.waitTimeMillis);
      }
    }

    // copy other params except new scan periods
    this.scanParams = new EstimoteScanParams(scanPeriodData, scanParams.getScanType(),
        this.scanParams.isInAnyRegion(), this.scanParams.getFilterList(),
        this.scanParams.getScanSettingsFactory());
  }

  @Override
  public ScanType getCurrentScanType() {
    return scanParams.getScanType();
  }

  @Override
  public boolean startOrRestart(EstimoteScanParams scanParams) {
    // A running scan is stopped first, so the scanner is never started twice.
    if (this.state == State.SCANNING) {
      stop();
    }

    // The alarm is set before the scanner starts. If the start fails when it was called from
    // WAITING, the state stays WAITING, and the next tick tries to start again.
    alarmManager.setAlarm(scanParams.getScanPeriods().scanPeriodMillis);

    if (!bluetoothScanner.start(scanParams)) {
      L.d("Could not startOrRestart Bluetooth scanning");
      return false;
    }

    // The new params are stored only after a successful start, so a failed start keeps the
    // previous params.
    this.scanParams = scanParams;
    changeState(State.SCANNING);
    return true;
  }

  @Override
  public void stop() {
    // A second stop, or a stop before any start, touches neither the alarm nor the scanner.
    if (this.state == State.INITIALIZED) {
      return;
    }
    alarmManager.cancelAlarm();
    changeState(State.INITIALIZED);
    bluetoothScanner.stop();
  }

  @Override
  public void destroy() {
    alarmManager.cancelAlarm();
    changeState(State.INITIALIZED);
    bluetoothScanner.destroy();
  }

  @Override
  public void onAlarmTick(AlarmType alarmType) {
    // This check runs on the caller's thread. The state is checked again inside the posted task,
    // because it may change before the task runs.
    if (this.state == State.INITIALIZED) {
      // scanning is stopped, so there is nothing to schedule
      return;
    }
    L.d(DBG, "Scheduler received alarm tick. Type = " + alarmType);
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (state == State.SCANNING) {
          // stop() sets the state to INITIALIZED, so WAITING must be set after it, or a later tick
          // would be ignored.
          stop();
          callback.onScanCycleCompleted();
          changeState(State.WAITING);
          // With a zero wait, the tick is posted again at once, and in WAITING it starts the next
          // scan with no alarm in between.
          if (scanParams.getScanPeriods().waitTimeMillis == 0) {
            // without waiting we have to set a new scan immediately after
            // the last one finished, without waiting for the whole loop
            onAlarmTick(alarmType);
          } else {
            alarmManager.setAlarm(scanParams.getScanPeriods().waitTimeMillis);
          }
        } else if (state == State.WAITING) {
          // Restarts with the current params, including any periods changed in mid-cycle.
          startOrRestart(scanParams);
        }
      }
    });
  }

  /**
   * Every state change goes through here so that it is logged.
   */
  private void changeState(State newState) {
    L.d(DBG, "Changing state to " + newState);
    state = newState;
  }

  public State getState() {
    return this.state;
  }
}
