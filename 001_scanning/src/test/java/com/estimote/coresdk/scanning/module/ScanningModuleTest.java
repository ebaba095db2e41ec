/*
 * Builds a ScanningModule the way BeaconManager does, over Robolectric's Bluetooth shadows, and
 * records each listener callback in events as a string. Alarms live on the main looper, so the
 * test moves time forward with idleFor. It then calls drain to let the scanning thread finish the
 * work each tick posts to it. The first test follows a full cycle and a stop, and the second
 * checks that a disabled adapter starts nothing.
 */
package com.estimote.coresdk.scanning.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanSettingsFactory;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.HandlerAlarmManager;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J1: the scanning engine as an app builds it, over Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class ScanningModuleTest {

  /**
   * Matches the filter in params() and is the company id that the listener reads data under.
   */
  private static final int COMPANY = 0xFFFF;

  /**
   * Synchronized because callbacks come both from the test thread and from the scanning thread.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<>());
  /**
   * The module is given this same handler, so drain's latch task is queued behind the module's own
   * tasks.
   */
  private final ThreadedHandler handler = new ThreadedHandler();
  private BluetoothAdapter bluetooth;
  private ScanningModule module;

  @Before
  public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
    EstimoteScanParams params = params();
    HandlerAlarmManager alarms = new HandlerAlarmManager();
    module = new ScanningModuleFactory().create(app, handler, new SystemTime(), alarms, params,
        new BluetoothAdapterFactory(), new BluetoothScanSchedulerFactory());
    alarms.setScanningModule(module);
    module.setListener(new ScanningModule.Listener() {
      @Override public void onScanStarted() {
        events.add("started");
      }

      @Override public void onScanStopped() {
        events.add("stopped");
      }

      @Override public void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord,
          long timestamp) {
        // Includes the thread name so the assertions can tell which thread delivered each event.
        events.add("scan " + device.getAddress() + " " + rssi + " " + timestamp + " "
            + Arrays.toString(scanRecord.getManufacturerSpecificData(COMPANY)) + " on "
            + Thread.currentThread().getName());
      }

      @Override public void onScanCycleCompleted() {
        events.add("cycle on " + Thread.currentThread().getName());
      }

      @Override public void onError(int errorCode) {
        events.add("error " + errorCode);
      }
    });
  }

  @Test
  public void scansInCyclesUntilStopped() throws Exception {
    ShadowBluetoothLeScanner scanner = shadowOf(bluetooth.getBluetoothLeScanner());
    // Kept by the shadow and delivered at every scan start; the filter drops the second one.
    scanner.addScanResult(result("00:11:22:33:44:55", -60,
        new byte[] {2, 1, 6, 5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 7, 8}));
    scanner.addScanResult(result("00:11:22:33:44:66", -70,
        new byte[] {5, (byte) 0xFF, 0x4C, 0x00, 7, 8}));

    module.startScanning(params());
    drain();
    // The result is posted to the handler's thread while onScanStarted runs on this one.
    assertEquals(Set.of("started", "scan 00:11:22:33:44:55 -60 42 [7, 8] on EstimoteScanning"),
        new HashSet<>(events));
    assertEquals(2, events.size());
    assertTrue(module.isScanning());
    assertEquals(1, scanner.getActiveScans().size());
    // A report delay of 0 means results come one by one, not batched.
    assertEquals(0, scanner.getActiveScans().get(0).scanSettings().getReportDelayMillis());
    assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY,
        scanner.getActiveScans().get(0).scanSettings().getScanMode());

    // The alarm fires after the scan period and ends the cycle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
    drain();
    assertEquals(2, events.size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    drain();
    assertEquals("cycle on EstimoteScanning", events.get(2));
    // Ending a cycle adds no "stopped" event; only stopScanning does.
    assertTrue(scanner.getActiveScans().isEmpty());

    // After the wait time the next scan starts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    drain();
    assertEquals(1, scanner.getActiveScans().size());
    assertEquals(4, events.size());

    module.stopScanning();
    // stopScanning reports its event synchronously on this thread, without needing a drain.
    assertEquals("stopped", events.get(4));
    assertFalse(module.isScanning());
    assertTrue(scanner.getActiveScans().isEmpty());
    // A full scan period and more goes by with no new event, which shows the pending alarm was
    // cancelled.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    drain();
    assertEquals(5, events.size());
  }

  @Test
  public void bluetoothOffMeansNotScanning() throws Exception {
    // Turning off both the adapter and BLE-always-available leaves no way to scan.
    shadowOf(bluetooth).setEnabled(false);
    shadowOf(bluetooth).setBleScanAlwaysAvailable(false);

    module.startScanning(params());
    drain();
    assertFalse(module.isScanning());
    // Neither a started event nor an error event is recorded.
    assertTrue(events.isEmpty());
  }

  private static EstimoteScanParams params() {
    // The periods are shorter than in production (1000 ms and 500 ms) so the clock advances in the
    // test stay small.
    return new EstimoteScanParams(new ScanPeriodData(1000, 500), ScanType.FOREGROUND, true,
        new FilterList(COMPANY), new EstimoteScanSettingsFactory());
  }

  private ScanResult result(String address, int rssi, byte[] advertisement) {
    // 42 is the timestamp that the scan event string reports.
    return new ScanResult(bluetooth.getRemoteDevice(address),
        android.bluetooth.le.ScanRecord.parseFromBytes(advertisement), rssi, 42);
  }

  /** Waits until the handler's thread has run what was posted before, twice over. */
  private void drain() throws InterruptedException {
    // Two passes are needed because a task run during the first pass can post a follow-up, such as
    // a result delivery, that only the second pass waits for.
    for (int i = 0; i < 2; i++) {
      CountDownLatch done = new CountDownLatch(1);
      handler.post(done::countDown);
      assertTrue(done.await(5, TimeUnit.SECONDS));
    }
  }
}
