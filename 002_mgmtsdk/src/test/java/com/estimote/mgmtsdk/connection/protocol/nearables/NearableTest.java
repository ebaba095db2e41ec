/*
 * Checks a nearable connected through the shared fixture. Settings reads and writes go over the
 * nearables protocol to a StandInNearable's register map, and each answer, including an error
 * answer, is matched back to the request that made it. The conversion test needs no connection and
 * takes NearableInfo records to Device and back with NearableToDeviceAdapter. The connected tests
 * must call connect() first, because it creates the nearable whose registers they preset and
 * inspect.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableInfoSettings;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.BeaconConnectionTest;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * A nearable connected as an app connects it (the local handshake, the nearables protocol, its
 * settings), and the conversion of a nearable's cloud record. The cloud, which a connection
 * consults, is the shared fixture's.
 */
public class NearableTest extends BeaconConnectionTest {

  /**
   * Identifier of the nearable that connect() creates; the conversion test reuses it as the
   * record's identifier.
   */
  private static final String NEARABLE_ID = "fedcba9876543210fedcba9876543210";

  /**
   * Collects each setting callback's value or exception in arrival order; tests wait for its size
   * and then assert by index.
   */
  private final List<Object> results = new ArrayList<>();
  private StandInNearable nearable;

  @Test
  public void connectsToANearableAndReadsAndWritesItsSettings() throws Exception {
    connect();
    // Preset before the read, so the conditional broadcasting read has to map this flag to
    // MOTION_ONLY.
    nearable.registers.put(NearableProperty.MOTION_ONLY_ADV_EN, new byte[]{1});
    connection.settings.deviceInfo.firmware().get(settingCallback(results));
    connection.settings.nearable.conditionalBroadcasting().get(settingCallback(results));
    // 0x0102 is stored little-endian as {2, 1}, the value checked below; the callback hands back
    // the written value.
    connection.settings.nearable.major().set(0x0102, settingCallback(results));
    await(() -> results.size() == 3);

    // events comes from the fixture's connection callback. A single "connected" shows there was no
    // disconnect or failure.
    assertEquals(List.of("connected"), events);
    assertEquals(List.of(new Version(1, 3, 0), ConditionalBroadcasting.MOTION_ONLY, 0x0102), results);
    assertArrayEquals(new byte[]{2, 1}, nearable.registers.get(NearableProperty.MAJOR));
  }

  /**
   * The write's answer came first; the read's error answer must still reach the read.
   */
  @Test
  public void aReadErrorAfterAWriteReachesTheRead() throws Exception {
    connect();
    connection.settings.nearable.minor().set(7, settingCallback(results));
    // Issued right after the write without waiting, so both requests are outstanding at the same
    // time.
    connection.settings.nearable.eddystoneUrl().get(settingCallback(results));
    await(() -> results.size() == 2);

    assertEquals(7, results.get(0));
    // The nearable answers this read with device error code 2, which surfaces as the exception
    // message.
    assertEquals("Error: 2", ((DeviceConnectionException) results.get(1)).getMessage());
  }

  /**
   * A record survives the trip to the generic device model and back; a device whose general
   * settings lack conditional broadcasting, or whose nearable advertiser list is empty, converts.
   */
  @Test
  public void nearableRecordsConvertBothWays() {
    NearableInfo info = new NearableInfo();
    info.identifier = NEARABLE_ID;
    info.color = Color.BLUE;
    info.major = 1;
    info.minor = 2;
    info.uuid = UUID.fromString("d0d3fa86-ca76-45ec-9bd9-6af4e8d2a4c1");
    info.settings = new NearableInfoSettings();
    info.settings.hardware = "D3.4";
    info.settings.firmware = "1.3.0";
    info.settings.broadcastingScheme = NearableMode.IBEACON;
    info.settings.interval = 500;
    info.settings.power = -4;
    info.settings.eddystoneUrl = "https://e.st";
    info.settings.motionOnlyEnabled = true;
    // Comparing Gson output compares every serialized field, so each field set above must survive
    // toDevice followed by toNearable.
    Gson gson = new Gson();
    assertEquals(gson.toJson(info),
        gson.toJson(NearableToDeviceAdapter.toNearable(NearableToDeviceAdapter.toDevice(info))));

    // A Device with empty general settings and an empty nearable advertiser list, the smallest
    // shape the adapter has to accept.
    Device device = new Device();
    device.settings = new Device.Settings();
    device.settings.generalSettings = new Device.GeneralSettings();
    device.settings.advertisers = new Device.Advertisers();
    device.settings.advertisers.nearable = new ArrayList<>();
    NearableInfo converted = NearableToDeviceAdapter.toNearable(device);
    // With nothing to read, motion-only defaults to false and the broadcasting scheme stays null.
    assertFalse(converted.settings.motionOnlyEnabled);
    assertNull(converted.settings.broadcastingScheme);
  }

  /**
   * Creates the nearable at its own address and connects it through the bound provider, replacing
   * the fixture's connection field for this test.
   */
  private void connect() throws Exception {
    nearable = new StandInNearable(NEARABLE_ID, "AA:BB:CC:DD:EE:02");
    connection = connect(boundProvider().getConnection(nearable.configurableDevice()));
  }
}
