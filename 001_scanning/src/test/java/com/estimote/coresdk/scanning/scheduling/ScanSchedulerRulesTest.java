/*
 * Checks the scan schedulers' rules with recording fakes: the adapter counts starts and stops and
 * keeps the last params, the alarm keeps the last delay set, the clock reads now, and the handler
 * runs work at once. The fakes are fields shared by every scheduler a test builds, so each timing
 * test drives one scheduler and moves time only through tick.
 */
package com.estimote.coresdk.scanning.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schedulers' rules, over a hand-written adapter, alarm and clock; tasks run at once. */
@RunWith(RobolectricTestRunner.class)
public class ScanSchedulerRulesTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Running tasks inside post makes every scheduler step finish before the call that caused it
   * returns, so asserts right after a call see its effects.
   */
  private final ThreadedHandler inline = new ThreadedHandler() {
    @Override public void post(Runnable task) {
      task.run();
    }
  };
  private long now;
  private final SystemTime clock = new SystemTime() {
    @Override public long getElapsedRealtime() {
      return now;
    }
  };
  /**
   * Null after cancelAlarm, else the last delay in ms; reading it as (long) throws when it is
   * null, so each such assert also checks that an alarm is pending.
   */
  private Long alarm;
  private final AlarmManager alarms = new AlarmManager() {
    @Override public void setAlarm(long scanPeriod) {
      alarm = scanPeriod;
    }

    @Override public void cancelAlarm() {
      alarm = null;
    }
  };
  private int starts;
  private int stops;
  private EstimoteScanParams started;
  private final BluetoothScannerAdapter adapter = new BluetoothScannerAdapter() {
    @Override public boolean start(EstimoteScanParams scanParams) {
      starts++;
      started = scanParams;
      return true;
    }

    @Override public void stop() {
      stops++;
    }

    @Override public void destroy() {
    }
  };
  private int cycles;
  private final BluetoothScanScheduler.ScannerCallback callback =
      new BluetoothScanScheduler.ScannerCallback() {
        @Override public void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord,
            long timestamp) {
        }

        @Override public void onScanCycleCompleted() {
          cycles++;
        }

        @Override public void onError(int errorCode) {
        }
      };

  @Test
  public void schedulerFollowsApiLevelUnlessOldApiIsForced() {
    assertEquals(KitKatScanScheduler.class, scheduler(19).getClass());
    assertEquals(LollipopScanScheduler.class, scheduler(21).getClass());
    assertEquals(LollipopScanScheduler.class, scheduler(23).getClass());
    assertEquals(NougatScanScheduler.class, scheduler(24).getClass());

    // The flag goes into the application's metadata only after the checks above, so those ran
    // without it; from here on even API 35 gets the KitKat scheduler.
    Bundle metaData = new Bundle();
    metaData.putBoolean("com.estimote.FORCE_OLD_SCANNING_API", true);
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;
    assertEquals(KitKatScanScheduler.class, scheduler(21).getClass());
    assertEquals(KitKatScanScheduler.class, scheduler(35).getClass());
  }

  @Test
  public void noStartComesSoonerThanTheRequestDelayAfterAStop() {
    BluetoothScanScheduler scheduler = scheduler(24);
    scheduler.setScanRequestDelay(3000);
    assertTrue(scheduler.startOrRestart(params(1000, 500)));
    assertEquals(1, starts);

    // The scan started at 0 with a 1000 ms period, so the alarm at 1000 ends it and sets the 500
    // ms wait.
    tick(scheduler, 1000);
    assertEquals(1, stops);
    assertEquals(1, cycles);
    assertEquals(500L, (long) alarm);

    // The wait is over but the delay is not: the start waits for the rest of it.
    tick(scheduler, 1500);
    // The last stop was at 1000, so with a 3000 ms delay no start may come before 4000, and 4000 -
    // 1500 = 2500 is the alarm asked for.
    assertEquals(1, starts);
    assertEquals(2500L, (long) alarm);
    tick(scheduler, 4000);
    assertEquals(2, starts);
    assertEquals(1000L, (long) alarm);

    // An explicit restart waits too, and reports scanning meanwhile.
    now = 4200;
    // The restart stops the running scan at 4200, which moves the earliest start to 7200, hence
    // the 3000 ms alarm and no new start yet.
    assertTrue(scheduler.startOrRestart(params(2000, 500)));
    assertEquals(2, stops);
    assertEquals(2, starts);
    assertEquals(3000L, (long) alarm);
    tick(scheduler, 7200);
    assertEquals(3, starts);
    // The start that finally happens uses the params given to the restart, not the factory's.
    assertEquals(2000, started.getScanPeriods().scanPeriodMillis);
  }

  @Test
  public void changedPeriodsApplyFromTheNextAlarm() {
    BluetoothScanScheduler scheduler = scheduler(21);
    scheduler.startOrRestart(params(1000, 500));
    scheduler.changeCurrentScanPeriods(new ScanPeriodData(2000, 0));
    assertEquals(1000L, (long) alarm);

    // No wait time: the cycle ends and the next scan starts at once, with the new period.
    tick(scheduler, 1000);
    assertEquals(1, cycles);
    assertEquals(2, starts);
    assertEquals(2000L, (long) alarm);
    assertEquals(2000, started.getScanPeriods().scanPeriodMillis);
    assertEquals(ScanType.FOREGROUND, started.getScanType());

    scheduler.stop();
    tick(scheduler, 3000);
    assertEquals(2, starts);
    assertEquals(1, cycles);
  }

  private BluetoothScanScheduler scheduler(int androidVersion) {
    // Every scheduler gets the same fakes and default params of a 1000 ms scan and a 500 ms wait.
    return new BluetoothScanSchedulerFactory().getScanSchedulerForAndroidVersion(androidVersion,
        app, alarms, adapter, params(1000, 500), inline, clock, callback);
  }

  private static EstimoteScanParams params(long scanPeriodMillis, long waitTimeMillis) {
    return new EstimoteScanParams(new ScanPeriodData(scanPeriodMillis, waitTimeMillis),
        ScanType.FOREGROUND, true, null, null);
  }

  /**
   * Does not check that at matches the pending alarm; callers pass the time the last alarm asked
   * for, for example 1000 + 500 = 1500.
   */
  private void tick(BluetoothScanScheduler scheduler, long at) {
    now = at;
    scheduler.onAlarmTick(BluetoothScanScheduler.AlarmType.SYSTEM_ALARM);
  }
}
