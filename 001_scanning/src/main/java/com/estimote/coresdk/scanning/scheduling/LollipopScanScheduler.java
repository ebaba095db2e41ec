/*
 * Control runs in a loop. An alarm tick arrives in onAlarmTick, which posts a task to the
 * ThreadedHandler. On that thread, a SCANNING tick stops the adapter, reports the cycle through
 * ScannerCallback and arms the wait alarm. A WAITING tick goes back through startOrRestart, which
 * arms the scan-period alarm and starts the adapter. The state, scanParams and lastStopMillis
 * fields are shared by these steps, and stop() and startOrRestart() can also be called from
 * outside the loop.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Scheduler for API 21+, where the adapter scans with BluetoothLeScanner and the params' scan
 * settings. It cycles scan and wait on alarm ticks as KitKatScanScheduler does, and also keeps
 * the scan request delay: no adapter start comes sooner than that delay after the last adapter
 * stop (elapsed realtime). A start that would come too soon, a cycle's or an explicit one, is put
 * off with an alarm for the rest of the delay, so the gap after a cycle is the larger of the wait
 * time and the delay. Changed periods take effect at the next alarm: the running one is kept.
 */
class LollipopScanScheduler implements BluetoothScanScheduler {

  private final static boolean DBG = false;

  /**
   * INITIALIZED means stopped and ignores ticks; SCANNING ends at the next tick; WAITING starts a
   * scan at the next tick, or waits on when the request delay has not passed.
   */
  private enum State {
    INITIALIZED,
    SCANNING,
    WAITING
  }

  private final BluetoothScannerAdapter bluetoothScanner;
  private final ThreadedHandler handler;
  private final ScannerCallback callback;
  private final AlarmManager alarmManager;
  private final SystemTime timer;

  private EstimoteScanParams scanParams;
  private State state;
  /**
   * Stays zero until setScanRequestDelay is called. With zero, delayLeft works out to
   * lastStopMillis minus now, which is not positive, so starts are not held back.
   */
  private long scanRequestDelayMillis;
  /**
   * Elapsed realtime of the last adapter stop; null before the first one.
   */
  private Long lastStopMillis;

  LollipopScanScheduler(ThreadedHandler handler, EstimoteScanParams scanParams,
      BluetoothScannerAdapter scanner, ScannerCallback callback, AlarmManager alarmManager,
      SystemTime timer) {
    this.handler = Preconditions.checkNotNull(handler, "handler == null");
    this.scanParams = Preconditions.checkNotNull(scanParams, "scanParams == null");
    this.callback = Preconditions.checkNotNull(callback, "callback == null");
    this.bluetoothScanner = scanner;
    this.alarmManager = alarmManager;
    this.timer = timer;
    changeState(State.INITIALIZED);
  }

  @Override
  public void setScanRequestDelay(long millis) {
    this.scanRequestDelayMillis = millis;
  }

  @Override
  public void changeCurrentScanPeriods(ScanPeriodData scanPeriodData) {
    // Only the periods change here. The scan type, region flag, filters and settings factory are
    // carried over from the current params.
    this.scanParams = new EstimoteScanParams(scanPeriodData, scanParams.getScanType(),
        scanParams.isInAnyRegion(), scanParams.getFilterList(),
        scanParams.getScanSettingsFactory());
  }

  @Override
  public ScanType getCurrentScanType() {
    return scanParams.getScanType();
  }

  @Override
  public boolean startOrRestart(EstimoteScanParams scanParams) {
    // A restart stops the running scan first. That stop records lastStopMillis, so the delay below
    // is counted from this very stop.
    if (this.state == State.SCANNING) {
      stop();
    }

    // Example: with a delay of 6000, a last stop at 10000 and now at 12000, delayLeft is 4000, so
    // the start waits 4 s. Before any stop has happened, delayLeft is 0 and the start goes ahead
    // at once.
    long delayLeft = lastStopMillis == null ? 0 :
        lastStopMillis + scanRequestDelayMillis - timer.getElapsedRealtime();
    if (delayLeft > 0) {
      // The next tick finds WAITING and tries again.
      this.scanParams = scanParams;
      changeState(State.WAITING);
      alarmManager.setAlarm(delayLeft);
      return true;
    }

    // This scan-period alarm replaces any pending alarm, including a WAITING retry. Its tick ends
    // the scan after scanPeriodMillis.
    alarmManager.setAlarm(scanParams.getScanPeriods().scanPeriodMillis);
    if (!bluetoothScanner.start(scanParams)) {
      L.d("Could not start Bluetooth scanning");
      // On failure, scanParams and state are left as they were.
      return false;
    }
    this.scanParams = scanParams;
    changeState(State.SCANNING);
    return true;
  }

  @Override
  public void stop() {
    // Already stopped: there is no alarm to cancel and no scan running.
    if (this.state == State.INITIALIZED) {
      return;
    }
    alarmManager.cancelAlarm();
    // In WAITING the adapter stopped at the end of the cycle, and that stop counts for the delay.
    if (this.state == State.SCANNING) {
      bluetoothScanner.stop();
      // Taken after the adapter has stopped. This value starts the next scan request delay.
      lastStopMillis = timer.getElapsedRealtime();
    }
    changeState(State.INITIALIZED);
  }

  @Override
  public void destroy() {
    // Unlike stop(), this does not look at the state and does not record lastStopMillis.
    alarmManager.cancelAlarm();
    changeState(State.INITIALIZED);
    bluetoothScanner.destroy();
  }

  @Override
  public void onAlarmTick(final AlarmType alarmType) {
    // Ticks that arrive after stop() or destroy() are dropped here, before anything is posted.
    if (this.state == State.INITIALIZED) {
      return;
    }
    L.d(DBG, "Scheduler received alarm tick. Type = " + alarmType);
    // The state is read again inside the task, because stop() may run before it.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (state == State.SCANNING) {
          // stop() cancels the alarm and sets INITIALIZED, so WAITING has to be set after it for
          // the next tick to start a scan.
          stop();
          callback.onScanCycleCompleted();
          changeState(State.WAITING);
          // A zero wait re-enters onAlarmTick, which posts a new task. The next scan then starts
          // after this task ends, still passing through the delay check in startOrRestart.
          if (scanParams.getScanPeriods().waitTimeMillis == 0) {
            onAlarmTick(alarmType);
          } else {
            alarmManager.setAlarm(scanParams.getScanPeriods().waitTimeMillis);
          }
        } else if (state == State.WAITING) {
          // startOrRestart may find that the delay has not passed yet, in which case it arms
          // another alarm for the remainder.
          startOrRestart(scanParams);
        }
      }
    });
  }

  private void changeState(State newState) {
    L.d(DBG, "Changing state to " + newState);
    state = newState;
  }
}
