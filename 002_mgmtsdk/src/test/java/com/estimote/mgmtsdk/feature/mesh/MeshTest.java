/*
 * Exercises MeshManager and Mesh against the cloud server held in `cloud`, with the connected
 * beacon as the device that joins and leaves meshes. Every asynchronous call goes through
 * `outcome`, which blocks until the callback records a value and then returns it, so each test
 * reads as straight-line code. Results are checked three ways: through the manager's own fetches,
 * against the raw mesh record from `cloud.mesh`, and against the beacon's register map. Tests that
 * change membership call connect first, because addDevice and removeDevice take the live
 * `connection`.
 */
package com.estimote.mgmtsdk.feature.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.api.BeaconConnectionTest;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * Cloud meshes as an app manages them, against the cloud stand-in, with a connected stand-in
 * beacon as the device that joins and leaves them.
 */
public class MeshTest extends BeaconConnectionTest {

  /**
   * JUnit builds a new test instance for each test method, so every test gets its own manager.
   */
  private final MeshManager manager = new MeshManagerFactory().get();

  @Test
  public void meshesAreCreatedListedFetchedAndGivenCommands() throws Exception {
    List<DeviceId> devices = Collections.singletonList(DeviceId.fromString(ID));
    // The cloud refuses the whole creation with 404 when any listed device is unknown, so this
    // call depends on ID being a device the cloud knows.
    Mesh mesh = (Mesh) outcome(cb -> manager.createMesh(devices, "office", new Device.Settings(), cb));
    assertEquals(devices, mesh.getDevices());
    List<?> all = (List<?>) outcome(manager::fetchMeshList);
    // The cloud lists meshes in creation order, so index 0 is this mesh only if it is the first
    // mesh the cloud holds.
    assertEquals(mesh.getId(), ((Mesh) all.get(0)).getId());
    assertEquals("office", ((Mesh) outcome(cb -> manager.fetchMeshDetails(mesh.getId(), cb))).getName());

    // Each command call is expected to succeed with a null result.
    assertNull(outcome(cb -> manager.createAutomapingCommand(mesh.getId(), cb)));
    assertNull(outcome(cb -> manager.prepareNearablesScanReportCommandForNetworkIdentifier(mesh.getId(), cb)));
    assertNull(outcome(cb -> manager.enableAssetTrackingForNetworkIdentifier(mesh.getId(), cb)));
    // Reads the record straight from the cloud, because the SDK exposes neither the command queue
    // nor the asset-tracking flag.
    JsonObject record = new JsonParser().parse(cloud.mesh(mesh.getId())).getAsJsonObject();
    // The queue keeps call order: the automapping call adds START_UWB_RANGING and the scan-report
    // call adds PREPARE_NEARABLES_SCAN_REPORT. Enabling asset tracking queues nothing and only
    // sets the flag checked next.
    assertEquals("[\"START_UWB_RANGING\",\"PREPARE_NEARABLES_SCAN_REPORT\"]", record.get("commands").toString());
    assertEquals(true, record.get("assetTracking").getAsBoolean());

    // removeMesh is expected to report through onError, so outcome returns the exception object.
    // The message, trailing space included, is compared exactly.
    EstimoteException refusal = (EstimoteException) outcome(cb -> manager.removeMesh(mesh.getId(), cb));
    assertEquals("Unimplemented yet. ", refusal.getMessage());
  }

  /**
   * The cloud leaves the mesh the device is in among its pending settings; the sync writes it.
   */
  @Test
  public void aConnectedBeaconJoinsAndLeavesAMeshAndIsSynced() throws Exception {
    connect(SECRET);
    Mesh mesh = (Mesh) outcome(cb -> manager.createMesh(new ArrayList<>(), "office", new Device.Settings(), cb));
    DeviceId id = DeviceId.fromString(ID);

    // The cloud leaves the new mesh id in the device's pending settings, and the expected register
    // value shows the sync writing it. For mesh id 1 the register holds {1, 0, 0, 0}, low byte
    // first; the expected array only matches while the id fits in its first byte.
    assertEquals(true, outcome(cb -> mesh.addDevice(id, connection, cb)));
    assertEquals(Collections.singletonList(id),
        ((Mesh) outcome(cb -> manager.fetchMeshDetails(mesh.getId(), cb))).getDevices());
    assertArrayEquals(new byte[]{(byte) (int) mesh.getId(), 0, 0, 0},
        beacon.registers.get(DevicePropertyIds.MESH_NET_ID.id));

    assertEquals(true, outcome(cb -> mesh.removeDevice(id, connection, cb)));
    assertEquals(Collections.emptyList(),
        ((Mesh) outcome(cb -> manager.fetchMeshDetails(mesh.getId(), cb))).getDevices());
    // Leaving pends mesh id 0 in the cloud, so after the sync the register holds four zero bytes
    // rather than being absent.
    assertArrayEquals(new byte[4], beacon.registers.get(DevicePropertyIds.MESH_NET_ID.id));
  }

  @Test
  public void aDeviceTheCloudDoesNotKnowIsNotAddedAndNothingIsSynced() throws Exception {
    connect(SECRET);
    Mesh mesh = (Mesh) outcome(cb -> manager.createMesh(new ArrayList<>(), "office", new Device.Settings(), cb));

    // "ffff" is unknown to the cloud, so the add route lists it under failures and Mesh turns that
    // into this error.
    EstimoteException refusal = (EstimoteException) outcome(
        cb -> mesh.addDevice(DeviceId.fromString("ffff"), connection, cb));
    assertEquals("Unable to add device to mesh.", refusal.getMessage());
    // Null means the register was never written, so a refused add does not sync anything.
    assertNull(beacon.registers.get(DevicePropertyIds.MESH_NET_ID.id));
  }

  @Test
  public void directMessagesGoToAndFromBytes() {
    // The eight id bytes lead the encoded message in order, followed by three fixed bytes. The
    // round trip relies on MeshDirectMessage equality.
    MeshDirectMessage message = MeshDirectMessage.enableFirstGpioMessage(DeviceId.fromString("0102030405060708"));
    byte[] bytes = message.toBytes();
    assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, (byte) 184, 0, 1}, bytes);
    assertEquals(message, MeshDirectMessage.fromBytes(bytes));
  }

  /**
   * Makes the call and waits for its callback: the result, or the exception of onError.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static Object outcome(Consumer<MeshManager.MeshCallback> call) throws InterruptedException {
    // Filled from the callback, possibly on another thread; the wait below polls it.
    List<Object> outcomes = new ArrayList<>();
    call.accept(new MeshManager.MeshCallback() {
      @Override public void onSuccess(Object result) {
        outcomes.add(result);
      }

      @Override public void onError(EstimoteException exception) {
        outcomes.add(exception);
      }
    });
    // Returns once either callback has added an entry. Only the first outcome is returned, and any
    // later callback is ignored.
    await(() -> !outcomes.isEmpty());
    return outcomes.get(0);
  }
}
