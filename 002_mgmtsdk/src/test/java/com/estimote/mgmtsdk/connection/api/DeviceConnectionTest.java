/*
 * Exercises DeviceConnection end to end against StandInBeacon and CloudStandIn: connecting and
 * closing, failed authentication, raw property reads and writes, timeouts and RSSI reads. Each
 * test starts with connect from the base class, records callback outcomes in a list, then drives
 * the main looper until the expected number of results has arrived. The list order is the callback
 * order, which the assertions rely on.
 */
package com.estimote.mgmtsdk.connection.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.estimote.mgmtsdk.common.exceptions.DeviceAuthenticationException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.common.exceptions.TimeoutOperationException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.CallbackHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Connections to the stand-in beacon, made as an app makes them: bound to the connection service,
 * authenticated against the cloud stand-in.
 */
public class DeviceConnectionTest extends BeaconConnectionTest {

  /**
   * A PropertyId<Short>, the register form used by packet devices; the tests use it as a raw
   * register, writing and reading bytes directly.
   */
  private static final PropertyId<Short> DATA = DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA;

  @Test
  public void connectsAfterTheCloudChallengeAndCloseEndsInOnDisconnected() throws Exception {
    connect(SECRET);
    assertEquals(Collections.singletonList("connected"), events);
    assertTrue(connection.isConnected());

    // There is no await after close, so onDisconnected must already have reached events when close
    // returns.
    connection.close();
    assertEquals(List.of("connected", "disconnected"), events);
    assertFalse(connection.isConnected());
  }

  @Test
  public void aDeviceWhoseChallengeAnswerTheCloudRejectsFailsToConnect() throws Exception {
    // A secret different from SECRET, so the beacon's answer cannot match the cloud's record.
    connect("ffeeddccbbaa99887766554433221100");
    assertEquals(1, events.size());
    // The failure is the only event and arrives through onConnectionFailed as a
    // DeviceAuthenticationException.
    assertTrue(events.get(0) instanceof DeviceAuthenticationException);
    assertFalse(connection.isConnected());
  }

  /**
   * The read is asked for before the write has its answer: it must wait for it.
   */
  @Test
  public void rawRegistersCarryLongValuesInOrderAndDeviceErrors() throws Exception {
    connect(SECRET);
    // 40 bytes with values i*7, so 0, 7, 14 and so on up to 273, which wraps to 17 as a byte; the
    // values differ, so any reordering or truncation would show.
    byte[] value = new byte[40];
    for (int i = 0; i < value.length; i++) {
      value[i] = (byte) (i * 7);
    }
    List<Object> results = new ArrayList<>();
    // All three operations are issued without waiting; the read must see the written bytes, so
    // operations have to run in call order.
    connection.writeProperty(DATA, value, writeCallback(results));
    connection.readProperty(DATA, readCallback(results));
    // Register 0x7000 is one the beacon does not have, so the failure comes back as an
    // OperationException carrying INVALID_REGISTER_ID.
    connection.readProperty(new PropertyId<>((short) 0x7000), readCallback(results));
    await(() -> results.size() == 3);

    // A successful write reports the set of its chunk statuses; since every chunk succeeded, the
    // set holds only NO_ERRORS.
    assertEquals(Collections.singleton(Packet.StatusType.NO_ERRORS), results.get(0));
    // beacon.registers shows what the beacon stored, keyed by the Short register number.
    assertArrayEquals(value, beacon.registers.get(DATA.id));
    assertArrayEquals(value, (byte[]) results.get(1));
    assertEquals(Packet.StatusType.INVALID_REGISTER_ID, ((OperationException) results.get(2)).getError());
  }

  @Test
  public void anUnansweredOperationTimesOutAndTheNextOneStillRuns() throws Exception {
    connect(SECRET);
    List<Object> results = new ArrayList<>();
    // While silent is set the beacon does not answer, so only the timeout can end the read.
    beacon.silent = true;
    connection.readProperty(DATA, readCallback(results));
    // Moves the looper clock 10 s at once, which is enough for the timeout to fire without any
    // real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(1, results.size());
    assertTrue(results.get(0) instanceof TimeoutOperationException);

    // After the timeout the queue must move on, so the following write completes normally.
    beacon.silent = false;
    connection.writeProperty(DATA, new byte[]{1, 2}, writeCallback(results));
    await(() -> results.size() == 2);
    assertEquals(Collections.singleton(Packet.StatusType.NO_ERRORS), results.get(1));
  }

  @Test
  public void readsTheRssiOfTheLinkAndDropSilencesAPendingOne() throws Exception {
    connect(SECRET);
    List<Object> results = new ArrayList<>();
    // readRssi returns a CallbackHandler; drop() stops the first callback from being called, while
    // the second read still goes ahead.
    CallbackHandler dropped = connection.readRssi(settingCallback(results));
    dropped.drop();
    connection.readRssi(settingCallback(results));
    await(() -> !results.isEmpty());
    // Only one result, -60 from the second read, shows that the dropped read never added anything
    // to the list.
    assertEquals(Collections.singletonList(-60), results);
  }

  /**
   * Adapts Protocol.WriteCallback to the shared list, so writes and reads are recorded together in
   * a single order.
   */
  private static Protocol.WriteCallback writeCallback(List<Object> results) {
    return new Protocol.WriteCallback() {
      @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        results.add(chunkStatuses);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        results.add(exception);
      }
    };
  }

  private static Protocol.ReadCallback readCallback(List<Object> results) {
    return new Protocol.ReadCallback() {
      @Override public void onSuccess(byte[] data) {
        results.add(data);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        results.add(exception);
      }
    };
  }
}
