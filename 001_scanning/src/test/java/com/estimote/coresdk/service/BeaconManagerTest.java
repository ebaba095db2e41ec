package com.estimote.coresdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.standin.device.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J2: discovery of stand-in devices through the platform LE scanner shadow. */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

  private final BeaconManager manager = new BeaconManager(RuntimeEnvironment.getApplication());
  private final BlockingQueue<List<ConfigurableDevice>> found = new LinkedBlockingQueue<>();
  /**
   * Counts connect callbacks; asserted right after the calls, it shows each call was answered
   * before connect returned.
   */
  private int ready;

  @Before
  public void setUp() {
    StandInDevice beacon = new StandInDevice("00112233445566778899aabbccddeeff",
        DeviceType.LOCATION_BEACON, "00:11:22:33:44:55", "4.13.2", "4.1.0");
    StandInDevice nearable = new StandInDevice("ffeeddccbbaa99887766554433221100",
        DeviceType.NEARABLE, "00:11:22:33:44:66", "1.2.3", "255.0.1");
    // The two devices differ in every flag and value the test reads, so a mixed-up field shows in
    // the described strings.
    beacon.close = true;
    nearable.shaken = true;
    nearable.rssi = -80;
    beacon.advertise();
    nearable.advertise();
    // Same company id, another kind of advertisement: not a configurable device.
    new StandInDevice("00", DeviceType.MIRROR, "00:11:22:33:44:77", "1.0.0", "1.0.0")
        .advertise(new byte[] {5, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x02, 9});
  }

  @Test
  public void discoversDevicesUntilStopped() throws Exception {
    manager.connect(() -> ready++);
    manager.setConfigurableDevicesListener(found::add);
    manager.startConfigurableDevicesDiscovery();

    // Compared as sets, so list order does not matter; the MIRROR advertisement must be absent,
    // leaving exactly these two.
    assertEquals(Set.of(
        "00112233445566778899aabbccddeeff LOCATION_BEACON 4.13.2 4.1.0 001122334455 -60 false true",
        "ffeeddccbbaa99887766554433221100 NEARABLE 1.2.3 255.0.1 001122334466 -80 true false"),
        describe(nextList()));

    manager.stopConfigurableDevicesDiscovery();
    // About 30 s of looper time, with short real sleeps so the scanning thread can run; a list
    // delivered after the stop would fail the poll below.
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(2);
    }
    assertNull(found.poll(1, TimeUnit.SECONDS));
  }

  @Test
  public void connectAnswersEachCallAndDiscoveryRestartsWithTheLastListener() throws Exception {
    manager.connect(() -> ready++);
    manager.connect(() -> ready++);
    assertEquals(2, ready);

    List<List<ConfigurableDevice>> replaced = new ArrayList<>();
    manager.setConfigurableDevicesListener(replaced::add);
    manager.startConfigurableDevicesDiscovery();
    // Swapped after start: lists must reach only this later listener.
    manager.setConfigurableDevicesListener(found::add);
    assertEquals(2, nextList().size());

    manager.stopConfigurableDevicesDiscovery();
    // A second stop, and a start after it, must still leave discovery working.
    manager.stopConfigurableDevicesDiscovery();
    manager.startConfigurableDevicesDiscovery();
    assertEquals(2, nextList().size());
    assertTrue(replaced.isEmpty());
  }

  /**
   * Moves the main looper's clock on in small steps, so that the scanning thread, which sets the
   * alarms of each next step, keeps up, until a list arrives.
   */
  private List<ConfigurableDevice> nextList() throws InterruptedException {
    // 300 steps of 100 ms of looper time, each waiting up to 20 ms of real time, give the 30 s the
    // error below names.
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      List<ConfigurableDevice> list = found.poll(20, TimeUnit.MILLISECONDS);
      if (list != null) {
        return list;
      }
    }
    throw new AssertionError("no list in 30 s");
  }

  /**
   * One line per device: id, type, app and bootloader versions, MAC hex, rssi, isShaken and
   * isClose; the HashSet also folds duplicate devices into one.
   */
  private static Set<String> describe(List<ConfigurableDevice> devices) {
    Set<String> out = new HashSet<>();
    for (ConfigurableDevice d : devices) {
      out.add(d.deviceId.toHexString() + " " + d.type + " " + d.appVersion + " "
          + d.bootloaderVersion + " " + d.macAddress.toHexString() + " " + d.rssi + " "
          + d.isShaken + " " + d.isClose);
    }
    return out;
  }
}
