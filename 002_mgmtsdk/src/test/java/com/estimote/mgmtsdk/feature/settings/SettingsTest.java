/*
 * Tests reach the connected beacon's settings the way an app does, through `connection.settings`
 * and `connection.edit()`. Each test checks the effect in the beacon's register map, keyed by
 * DevicePropertyIds id, or checks a refusal delivered as an exception object. The helper `result`
 * passes a Results list to an operation and waits for its first entry. Storage and raw register
 * writes report into Results directly, while setting operations wrap it with settingCallback. The
 * last storage test bypasses the connection: it drives StorageManagerImpl over a fake
 * DeviceConnectionInternal and answers each captured chunk write in a chosen order.
 */
package com.estimote.mgmtsdk.feature.settings;

import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTIGPIO_INTERRUPT_ENABLE;
import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTIGPIO_NUMBER_0_CONFIG;
import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTIGPIO_NUMBER_1_CONFIG;
import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTIGPIO_NUMBER_2_CONFIG;
import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTISTORAGE_CMD;
import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.ESTISTORAGE_DATA_CHUNK;
import static com.estimote.mgmtsdk.feature.settings.api.Gpio.PinConfig.INPUT_PULL_UP;
import static com.estimote.mgmtsdk.feature.settings.api.Gpio.PinConfig.OUTPUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.InvalidSettingValueException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.api.BeaconConnectionTest;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.api.DeviceInfo;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings of the connected stand-in beacon as an app reaches them: through
 * {@code connection.settings} and {@code connection.edit()}.
 */
public class SettingsTest extends BeaconConnectionTest {

  @Test
  public void aPinConfigGoesToItsRegisterAsOneByteAndComesBackAndAnInvalidOneIsNotWritten() throws Exception {
    connect(SECRET);
    DeviceSetting<Gpio.PinConfig> pin0 = connection.settings.gpio.pin0Config();
    // A successful set reports back the value it wrote.
    assertEquals(OUTPUT, result(r -> pin0.set(OUTPUT, settingCallback(r))));
    // OUTPUT is stored as the single byte 3.
    assertArrayEquals(new byte[]{3}, beacon.registers.get(ESTIGPIO_NUMBER_0_CONFIG.id));
    // The get decodes the register contents, so this confirms the byte maps back to OUTPUT.
    assertEquals(OUTPUT, result(r -> pin0.get(settingCallback(r))));

    // Null is rejected before any write is sent.
    assertTrue(result(r -> pin0.set(null, settingCallback(r))) instanceof InvalidSettingValueException);
    // The register still holds 3 from the earlier set, which shows the refused value never reached
    // the beacon.
    assertArrayEquals(new byte[]{3}, beacon.registers.get(ESTIGPIO_NUMBER_0_CONFIG.id));
  }

  @Test
  public void aSettingNewerThanTheFirmwareIsRefused() throws Exception {
    connect(SECRET);
    // Sets the reported firmware to 4.13.0. The connection only picks this up after it reconnects
    // and reads the version again.
    beacon.registers.put(DevicePropertyIds.APPLICATION_VERSION.id, new byte[]{4, 13, 0});
    connection.close();
    connection.reconnect();
    // The test treats the event list reaching three entries as the reconnect having finished.
    await(() -> events.size() == 3);

    // With firmware 4.13.0 this setting is expected to be refused as unsupported, not written.
    Object refusal = result(r -> connection.settings.gpio.reflectPin0StateOnLed().set(true, settingCallback(r)));
    assertTrue(refusal instanceof UnsupportedSettingException);
    // The register stays absent, so nothing was sent.
    assertNull(beacon.registers.get(DevicePropertyIds.REFLECT_GPIO_0_STATE_ON_LED.id));
  }

  @Test
  public void theEditorWritesItsChangesTogetherAndNoneWhenOneValueIsRefused() throws Exception {
    connect(SECRET);
    Gpio gpio = connection.settings.gpio;
    // Both changes go in one commit, and a successful commit reports null.
    assertNull(result(r -> connection.edit().set(gpio.pin1Config(), INPUT_PULL_UP)
        .set(gpio.interruptEnable(), true).commit(settingCallback(r))));
    // INPUT_PULL_UP is stored as 2, and true for interrupt enable as 1.
    assertArrayEquals(new byte[]{2}, beacon.registers.get(ESTIGPIO_NUMBER_1_CONFIG.id));
    assertArrayEquals(new byte[]{1}, beacon.registers.get(ESTIGPIO_INTERRUPT_ENABLE.id));

    // The batch mixes a valid value for pin 2 with an invalid null for pin 3.
    Object refusal = result(r -> connection.edit().set(gpio.pin2Config(), OUTPUT)
        .set(gpio.pin3Config(), null).commit(settingCallback(r)));
    assertTrue(refusal instanceof InvalidSettingValueException);
    // Pin 2 stays unwritten even though its own value was valid: the commit writes all of its
    // changes or none.
    assertNull(beacon.registers.get(ESTIGPIO_NUMBER_2_CONFIG.id));
  }

  @Test
  public void theNameIsKeptInTheCloudRecordAndTheOwnerReadFromItButAnEmptyNameIsRefused() throws Exception {
    connect(SECRET);
    DeviceInfo info = connection.settings.deviceInfo;
    // The name set reports back the stored name.
    assertEquals("Hall", result(r -> info.name().set("Hall", settingCallback(r))));
    Object refusal = result(r -> info.name().set("", settingCallback(r)));
    assertEquals("Device name cannot be empty.", ((InvalidSettingValueException) refusal).getMessage());
    // Reading "Hall" after the refused empty name shows the refusal left the stored name alone.
    assertEquals("Hall", result(r -> info.name().get(settingCallback(r))));
    // The owner comes from the cloud's owner route and is only read here.
    assertEquals(OWNER, result(r -> info.owner().get(settingCallback(r))));
    // Location has its own emptiness check, with its own message.
    Object noPlace = result(r -> info.geoLocation().set(null, settingCallback(r)));
    assertEquals("Device location cannot be empty.", ((InvalidSettingValueException) noPlace).getMessage());
  }

  @Test
  public void aMapLongerThanAStorageChunkIsReadBackWholeOverAConnectionForStorageRead() throws Exception {
    connect(SECRET);
    // Map.of gives no fixed key order, but the read-back comparison uses Map equality, so order
    // does not matter. The long value makes the write span several storage chunks.
    Map<String, String> map = Map.of("note", "a value that is long enough to fill most of a chunk alone",
        "room", "Hall 2", "floor", "3");
    // writeStorage reports through the no-argument onSuccess, which Results records as "written".
    assertEquals("written", result(r -> connection.settings.storage.writeStorage(map, r)));
    // Closed first so that the storage-read connection below is the only one open.
    connection.close();

    // A second connection, obtained through getConnectionForStorageRead for the same device.
    DeviceConnection reader = connect(boundProvider().getConnectionForStorageRead(beacon.configurableDevice()));
    assertEquals(map, result(r -> reader.settings.storage.readStorage(r)));

    // Stored bytes that are no map of strings fail the read.
    assertEquals("written", result(r -> reader.writeProperty(ESTISTORAGE_CMD, new byte[]{1}, r)));
    // The value under "floor" is a JSON object, not a string, so the stored data is not a map of
    // strings.
    assertEquals("written", result(r -> reader.writeProperty(ESTISTORAGE_DATA_CHUNK, "{\"floor\":{\"no\":3}}".getBytes(), r)));
    Object refusal = result(r -> reader.settings.storage.readStorage(r));
    assertEquals("Cannot read values - unable to convert bytes to map.", ((DeviceConnectionException) refusal).getMessage());
  }

  /**
   * A chunk that fails fails the write, and the chunks answered after it do not turn that into a
   * success.
   */
  @Test
  public void aStorageWriteWithAFailedChunkFailsOnce() {
    // Captures each chunk's callback in issue order, so the test decides when and how each write
    // is answered.
    List<Protocol.WriteCallback> writes = new ArrayList<>();
    // Robolectric supplies the context. writeProperty is overridden so nothing is sent; it only
    // records the callback.
    DeviceConnectionInternal device = new DeviceConnectionInternal(RuntimeEnvironment.getApplication(), null) {
      @Override public void writeProperty(PropertyId<?> property, byte[] data, Protocol.WriteCallback callback) {
        writes.add(callback);
      }
    };
    Results results = new Results();
    // A 150-character value gives enough chunks for the test to answer at least four captured
    // writes.
    new StorageManagerImpl(new DeviceConnectionInternalLink(device)).writeStorage(Map.of("note", "x".repeat(150)), results);
    writes.get(0).onSuccess(Set.of());
    writes.get(1).onSuccess(Set.of());
    writes.get(2).onFailure(new DeviceConnectionException("lost"));
    // A success that arrives after the failure must not add a second outcome.
    writes.get(3).onSuccess(Set.of());
    // Exactly one outcome, the failure of the third chunk.
    assertEquals(1, results.size());
    assertEquals("lost", ((DeviceConnectionException) results.get(0)).getMessage());
  }

  /**
   * Starts an operation with a place for its outcome and waits for the first one.
   */
  private static Object result(Consumer<Results> operation) throws InterruptedException {
    // A fresh list per call, so one operation's outcomes never mix with another's.
    Results results = new Results();
    operation.accept(results);
    // Waits only for the first entry; anything added later is ignored.
    await(() -> !results.isEmpty());
    return results.get(0);
  }

  /**
   * The outcomes of an operation; storage operations and raw register writes report to it
   * directly.
   */
  private static class Results extends ArrayList<Object> implements StorageManager.ReadCallback,
      StorageManager.WriteCallback, Protocol.WriteCallback {

    /**
     * Answer to a raw register write; the statuses are dropped and only "written" is recorded.
     */
    @Override public void onSuccess(Set<Packet.StatusType> statuses) {
      add("written");
    }

    /**
     * Read callback: the decoded map itself is recorded.
     */
    @Override public void onSuccess(Map<String, String> value) {
      add(value);
    }

    /**
     * Storage write callback, recorded as "written" like a raw write so both compare the same way.
     */
    @Override public void onSuccess() {
      add("written");
    }

    /**
     * One failure path shared by all three callback interfaces: the exception is recorded as the
     * outcome.
     */
    @Override public void onFailure(DeviceConnectionException exception) {
      add(exception);
    }
  }
}
