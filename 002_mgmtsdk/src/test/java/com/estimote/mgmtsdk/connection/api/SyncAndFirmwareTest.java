/*
 * Drives a connected beacon through a settings sync, a firmware check and a firmware update, and
 * checks what each one leaves in the beacon's registers and in the cloud. Each test first seeds
 * the cloud with one device entry through seed. It then connects with the fixture's secret and
 * makes connection calls. Every callback appends a marker string, a progress float or the
 * exception to one shared list, so tests wait for a list size and then assert the whole list in
 * order. An extra or missing callback therefore fails the test.
 */
package com.estimote.mgmtsdk.connection.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.junit.Test;

import stubs.cloud.CloudStandIn;

/**
 * Settings sync and firmware of a connected stand-in beacon against the cloud stand-in.
 */
public class SyncAndFirmwareTest extends BeaconConnectionTest {

  /**
   * Filled by every callback in the order the callbacks arrive and read by index. JUnit creates a
   * new test object for each test method, so each test starts with an empty list.
   */
  private final List<Object> results = new ArrayList<>();

  @Test
  public void syncPushesTheDeviceSettingsAndAppliesThenClearsThePendingOnes() throws Exception {
    // The pending settings ask for major 7 on the first iBeacon advertiser. deviceFields go inside
    // the device object, so this entry's device carries pendingSettings.
    seed("\"pendingSettings\":{\"advertisers\":{\"iBeacon\":[{\"index\":1,\"major\":7}]}}", "");
    connect(SECRET);
    // Registers hold little-endian values: {1, 0} is major 1 and {42, 0} is minor 42. They are set
    // after connect, so the sync reads these values.
    beacon.registers.put(DevicePropertyIds.IBEACON_MAJOR.id, new byte[]{1, 0});
    beacon.registers.put(DevicePropertyIds.IBEACON_MINOR.id, new byte[]{42, 0});
    // The sync has to push the register values up and also write the pending major down; the
    // assertions below check each direction.
    connection.syncSettings(syncCallback());
    await(() -> !results.isEmpty());
    assertEquals(List.of("synced"), results);
    // {7, 0} is major 7, so the pending value reached the device.
    assertArrayEquals(new byte[]{7, 0}, beacon.registers.get(DevicePropertyIds.IBEACON_MAJOR.id));

    // Reads the record back from the cloud directly. The result lands at index 1, behind the
    // sync's marker.
    InternalEstimoteCloud.getInstance().getDeviceSettings(DeviceId.fromString(ID), new CloudCallback<Device>() {
      @Override public void success(Device device) {
        results.add(device);
      }

      @Override public void failure(EstimoteCloudException e) {
        results.add(e);
      }
    });
    await(() -> results.size() == 2);
    Device.BeaconAdvertiser iBeacon = ((Device) results.get(1)).settings.advertisers.iBeacon.get(0);
    // Minor 42 came from the device and major 7 from the pending settings, so the stored settings
    // hold both.
    assertEquals(List.of(7, 42), List.of(iBeacon.major, iBeacon.minor));
    // A null pendingSettings shows that the sync cleared them once they were applied.
    assertNull(((Device) results.get(1)).pendingSettings);
  }

  /**
   * 4.13.10 is above the beacon's 4.13.2 only when compared as numbers.
   */
  @Test
  public void theCheckComparesTheCloudsFirmwareWithTheDevicesVersion() throws Exception {
    // entryFields sit beside the secret, outside the device object. Here the cloud's firmware
    // equals the device's version, so the first check reports up to date.
    seed("", ",\"firmware\":{\"version\":\"4.13.2\"}");
    connect(SECRET);
    connection.checkForFirmwareUpdate(checkCallback());
    await(() -> results.size() == 1);
    // Reseeding changes the cloud's answer on the same connection; the second check runs without a
    // reconnect.
    seed("", ",\"firmware\":{\"version\":\"4.13.10\"}");
    connection.checkForFirmwareUpdate(checkCallback());
    await(() -> results.size() == 2);
    assertEquals(List.of("up to date 4.13.2", "needs 4.13.10"), results);
  }

  @Test
  public void anUpdateSendsTheImageWithProgressAndAnUpToDateDeviceGetsNone() throws Exception {
    // A 300-byte image whose first three bytes are 4, 13, 10. After the update, the beacon's
    // application version register holds exactly those bytes.
    byte[] image = new byte[300];
    image[0] = 4;
    image[1] = 13;
    image[2] = 10;
    for (int i = 3; i < image.length; i++) {
      image[i] = (byte) i;
    }
    // The image travels hex-encoded inside the firmware entry.
    seed("", ",\"firmware\":{\"version\":\"4.13.10\",\"data\":\"" + ByteString.of(image).hex() + "\"}");
    connect(SECRET);
    connection.updateDevice(updateCallback());
    await(() -> results.contains("updated"));
    // Progress comes in 128-byte steps: 128/300, then 256/300, then 1 when the last 44 bytes are
    // sent. Success arrives only after all three.
    assertEquals(List.of(128 / 300f, 256 / 300f, 1f, "updated"), results);
    assertArrayEquals(image, beacon.installedImage);
    assertArrayEquals(new byte[]{4, 13, 10}, beacon.registers.get(DevicePropertyIds.APPLICATION_VERSION.id));

    // Clears both the list and the installed image so the second update can be told apart from the
    // first.
    results.clear();
    beacon.installedImage = null;
    // The device now reports 4.13.10, equal to the cloud's firmware, so the update ends in success
    // with no progress reports and no image sent.
    connection.updateDevice(updateCallback());
    await(() -> !results.isEmpty());
    assertEquals(List.of("updated"), results);
    assertNull(beacon.installedImage);
  }

  @Test
  public void cloudFailuresEndTheCheckAndTheSyncWithTheirMappedErrors() throws Exception {
    connect(SECRET);
    // A cloud started with nothing seeded, so the device lookup fails with the not-found mapping.
    CloudStandIn empty = CloudStandIn.start(0, "app", "token");
    EstimoteSDK.setCloudBaseUrl(empty.url());
    connection.checkForFirmwareUpdate(checkCallback());
    await(() -> results.size() == 1);
    // Stopping this cloud leaves the base URL pointing at a server that no longer answers, and the
    // sync below meets that as a network failure.
    empty.stop();
    assertEquals("Device not found", ((DeviceConnectionException) results.get(0)).getMessage());

    connection.syncSettings(syncCallback());
    await(() -> results.size() == 2);
    DeviceConnectionException unreachable = (DeviceConnectionException) results.get(1);
    assertEquals("Network status", unreachable.getMessage());
    // The mapped exception keeps the cloud exception as its cause, with error code -1 for the
    // server that does not answer.
    assertEquals(-1, ((EstimoteCloudException) unreachable.getCause()).errorCode);
  }

  /**
   * Builds the seed document with one device entry. An empty deviceFields adds no comma, so the
   * JSON stays valid. Firmware fields passed as entryFields land between the secret and the device
   * object.
   */
  private void seed(String deviceFields, String entryFields) {
    cloud.seed("{\"devices\":[{\"secret\":\"" + SECRET + "\"" + entryFields
        + ",\"device\":{\"identifier\":\"" + ID + "\"" + (deviceFields.isEmpty() ? "" : "," + deviceFields) + "}}]}");
  }

  /**
   * Records "synced" on success, or the exception itself, so tests can cast the failure entry
   * back.
   */
  private DeviceConnection.SyncSettingsCallback syncCallback() {
    return new DeviceConnection.SyncSettingsCallback() {
      @Override public void onSuccess() {
        results.add("synced");
      }

      @Override public void onError(DeviceConnectionException exception) {
        results.add(exception);
      }
    };
  }

  /**
   * Records which branch the check took together with the firmware version it got, for example
   * "needs 4.13.10".
   */
  private DeviceConnection.CheckFirmwareCallback checkCallback() {
    return new DeviceConnection.CheckFirmwareCallback() {
      @Override public void onDeviceUpToDate(DeviceFirmware currentFirmware) {
        results.add("up to date " + currentFirmware.version);
      }

      @Override public void onDeviceNeedsUpdate(DeviceFirmware firmwareToInstall) {
        results.add("needs " + firmwareToInstall.version);
      }

      @Override public void onError(DeviceConnectionException exception) {
        results.add(exception);
      }
    };
  }

  /**
   * Records progress values as Float and success as "updated". onProgress also asserts that the
   * device name passed along is the device identifier.
   */
  private DeviceConnection.FirmwareUpdateCallback updateCallback() {
    return new DeviceConnection.FirmwareUpdateCallback() {
      @Override public void onSuccess() {
        results.add("updated");
      }

      @Override public void onProgress(float value, String deviceName) {
        assertEquals(ID, deviceName);
        results.add(value);
      }

      @Override public void onFailure(DeviceConnectionException e) {
        results.add(e);
      }
    };
  }
}
