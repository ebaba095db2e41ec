/*
 * Runs MeshGateway and LightMeshGateway under Robolectric with real HTTP traffic to a
 * CloudStandIn, StandInBeacon objects answering GATT connections, and StandInAir carrying
 * advertisements. Tests seed the cloud's meshes with seed and mesh, create beacons and start a
 * gateway. They then move two clocks: advanceTimeBy on the TestScheduler for RxJava timers, and
 * await or run for the main looper, with short real sleeps so the other threads progress. Results
 * are read back from beacon registers, from the cloud's confirmations and scan reports over HTTP,
 * and from the GATT objects Robolectric records for each address.
 */
package com.estimote.mgmtsdk.feature.mesh;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.os.Looper;

import com.estimote.android_ketchup.kotlin_goodness.ByteArraysKt;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity;
import com.estimote.internal_plugins_api.scanning.EstimoteMesh;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.connection.api.management_sdk_mocks.ConfigurableDeviceAdapter;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.StandInBeacon;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway;
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory;
import com.estimote.scanning_sdk.api.StandInAir;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.cloud.CloudStandIn;

/**
 * The mesh gateways (J13, J14) and the mesh commands of the connect-time sync (J15), against the
 * cloud stand-in, stand-in beacons and the stand-in air. RxJava's computation scheduler is a
 * TestScheduler, so the 30 s sync timer, the 10 s report debounce and the 40 s device search
 * timeout pass only when a test moves it on.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshGatewaysTest {

  /**
   * Device identifiers; the mesh packets carry only their first eight characters.
   */
  private static final String A = "aa112233445566778899aabbccddeeff";
  private static final String B = "bb112233445566778899aabbccddeeff";
  /**
   * Addresses the beacons take connections at and the connectivity packets announce.
   */
  private static final String MAC_A = "AA:00:00:00:00:01";
  private static final String MAC_B = "AA:00:00:00:00:02";
  /**
   * One secret shared by both device entries in the cloud and by every beacon.
   */
  private static final String SECRET = "00112233445566778899aabbccddeeff";
  private static final String NO_REPORT = "00000000";
  /**
   * The 150 bytes written as the mesh message. The array is static and is refilled in setUp before
   * each test.
   */
  private static final byte[] MESSAGE = new byte[150];

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Takes the place of RxJava's computation scheduler, so gateway timers move only through
   * advanceTimeBy.
   */
  private final TestScheduler time = new TestScheduler();
  private CloudStandIn cloud;
  /**
   * Kept in fields so tearDown can stop whichever gateway a test started.
   */
  private MeshGateway.MeshGatewayHandler gateway;
  private LightMeshGateway.ExecutionHandler light;
  /** Runs at every step of {@link #await}: what devices nearby keep advertising. */
  private Runnable air = () -> { };

  @Before
  public void setUp() throws Exception {
    // i * 7 as a byte, wrapping past 255, gives a pattern that a truncated or shifted write would
    // change.
    for (int i = 0; i < MESSAGE.length; i++) {
      MESSAGE[i] = (byte) (i * 7);
    }
    // Installed before any gateway creates a timer, so every later request for the computation
    // scheduler gets time.
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    cloud = CloudStandIn.start(0, "app", "token");
    // Initialized with the same app id and token as the cloud, then pointed at the cloud's URL.
    EstimoteSDK.initialize(app, "app", "token");
    EstimoteSDK.setCloudBaseUrl(cloud.url());
    // Registers the connection service with Robolectric's package manager so that binding to it
    // can resolve.
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(
        new ComponentName(app, DeviceConnectionProviderService.class));
  }

  @After
  public void tearDown() {
    // Gateways are stopped before the plugins are reset, so their subscriptions end while the
    // TestScheduler is still installed.
    if (gateway != null) {
      gateway.stop();
    }
    if (light != null) {
      light.stop();
    }
    // Restores RxJava's default schedulers for the next test.
    RxJavaPlugins.reset();
    cloud.stop();
  }

  /** J13. */
  @Test
  public void meshGatewaySyncsConfirmsAndReadsReportsUntilStopped() throws Exception {
    // Mesh 1 at version 5 lists A and B, but only A has a beacon to connect to.
    seed(mesh(1, 5, MESSAGE, A, B));
    StandInBeacon a = beacon(A, MAC_A);
    gateway = new MeshGateway(app).startWithSimpleScanner();

    // Confirmation 5 for A means the gateway connected to A, wrote the message and the version,
    // and reported back to the cloud.
    await(() -> confirmed(1, A) == 5);
    assertArrayEquals(MESSAGE, a.registers.get(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA.id));
    // version reads the register as a four-byte little-endian int, so 5 here is {5, 0, 0, 0}.
    assertEquals(5, version(a));

    // A version announced in a device's mesh packet is confirmed once the device shows up.
    StandInAir.advertise(new EstimoteMesh(B.substring(0, 8), 1, 7, NO_REPORT));
    StandInAir.advertise(connectivity(B, MAC_B));
    await(() -> confirmed(1, B) == 7);

    // Two report entries are queued on A before A's mesh packet is advertised with a report field
    // other than NO_REPORT.
    a.meshReport.add(new byte[] {1, 2, 3});
    a.meshReport.add(new byte[] {4, 5});
    StandInAir.advertise(new EstimoteMesh(A.substring(0, 8), 1, 5, "0badcafe"));
    // The main looper passes the advertisement on, and the 10 s advance then passes the report
    // debounce.
    shadowOf(Looper.getMainLooper()).idle();
    time.advanceTimeBy(10, SECONDS);
    await(() -> cloud("/scan-reports").getAsJsonArray().size() == 1);
    JsonElement report = cloud("/scan-reports").getAsJsonArray().get(0);
    assertEquals(5, report.getAsJsonObject().get("settingsVersion").getAsInt());
    // The report entries arrive as hex strings in the order they were queued, tagged with the
    // version A holds.
    assertEquals("[\"010203\",\"0405\"]", report.getAsJsonObject().get("data").toString());

    // The next tick brings the same version, recorded as applied: nobody connects.
    int connections = connections(MAC_A);
    time.advanceTimeBy(20, SECONDS);
    run(8);
    assertEquals(connections, connections(MAC_A));

    // A new version: stop() while its device is looked for ends that search too.
    seed(mesh(1, 6, new byte[] {1}, A, B));
    time.advanceTimeBy(30, SECONDS);
    // An active scan shows the gateway is searching for a device at the moment stop() is called.
    await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
        .getActiveScans().isEmpty());
    gateway.stop();
    StandInAir.advertise(new EstimoteMesh(B.substring(0, 8), 1, 8, NO_REPORT));
    StandInAir.advertise(connectivity(B, MAC_B));
    // 60 s is past the 40 s search timeout, yet A gets no connection and B's announced version 8
    // is not confirmed.
    time.advanceTimeBy(60, SECONDS);
    run(8);
    assertEquals(connections, connections(MAC_A));
    // The result is -1, not 7 or 8: after the reseed the cloud holds no confirmation for B, and
    // nothing after stop() added one.
    assertEquals(-1, confirmed(1, B));
  }

  @Test
  public void aCommandWhoseDeviceIsNeverFoundIsTriedThreeTimesThenDroppedForTheNext()
      throws Exception {
    // Mesh 1 lists only B, which has no beacon and is never advertised as connectable; mesh 2
    // lists only A.
    seed(mesh(1, 2, new byte[0], B) + "," + mesh(2, 0, new byte[0], A));
    StandInBeacon a = beacon(A, MAC_A);
    // One report entry waits on A, to be read once the queue reaches mesh 2's command.
    a.meshReport.add(new byte[] {9});
    gateway = new MeshGateway(app).startWithSimpleScanner();
    await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
        .getActiveScans().isEmpty());

    // Both meshes' report commands are queued at 10 s, mesh 2's first; mesh 1's search times out
    // at 40, 80 and 120 s.
    StandInAir.advertise(new EstimoteMesh(A.substring(0, 8), 2, 0, "0badcafe"));
    StandInAir.advertise(new EstimoteMesh(B.substring(0, 8), 1, 2, "0badcafe"));
    shadowOf(Looper.getMainLooper()).idle();
    // 119 s is one second short of the third timeout, so the queue is still held by the device
    // that is never found, and A sees no connection.
    time.advanceTimeBy(119, SECONDS);
    run(8);
    assertEquals(0, connections(MAC_A));

    // The last second ends the third try. The command is dropped, and the next command connects to
    // A and posts its report.
    time.advanceTimeBy(1, SECONDS);
    await(() -> cloud("/scan-reports").getAsJsonArray().size() == 1);
  }

  @Test
  public void eachTryAtADeviceWhoseVersionCannotBeReadEndsClosed() throws Exception {
    seed(mesh(1, 5, new byte[0], A));
    // Without its buffer size the connect-time sync fails, and no version is written.
    beacon(A, MAC_A).registers.remove(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_MAX_SIZE.id);
    gateway = new MeshGateway(app).startWithSimpleScanner();
    // Three connections are three tries at the same device, each ending in the failed sync.
    await(() -> connections(MAC_A) == 3);
    // Two more seconds of looper time let the last connection close before the check.
    run(2);
    // Every GATT object Robolectric recorded for A's address must be closed, not only the last
    // one.
    for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC_A))
        .getBluetoothGatts()) {
      assertTrue(shadowOf(gatt).isClosed());
    }
  }

  /**
   * The mesh list is asked for again a sync interval after a failure, and a version whose
   * confirmation failed is confirmed when its device shows up again.
   */
  @Test
  public void withTheCloudDownNothingIsQueuedAndTheGatewayKeepsRunning() throws Exception {
    seed(mesh(1, 5, new byte[0], A, B));
    beacon(A, MAC_A);
    // A cloud started and then stopped at once gives a URL with no server behind it.
    CloudStandIn down = CloudStandIn.start(0, "app", "token");
    EstimoteSDK.setCloudBaseUrl(down.url());
    down.stop();
    // This test starts the gateway through the foreground scanner, which takes a notification.
    gateway = new MeshGateway(app).startWithForegroundScanner(new Notification());
    // B's version 7 is announced while the cloud is down, so this confirmation fails.
    StandInAir.advertise(new EstimoteMesh(B.substring(0, 8), 1, 7, NO_REPORT));
    StandInAir.advertise(connectivity(B, MAC_B));
    run(8);
    assertEquals(0, connections(MAC_A));
    // Exactly one retry log from reading the mesh report within these 8 seconds of looper time.
    assertEquals(1, ShadowLog.getLogsForTag("EstimoteSDK").stream()
        .filter(log -> log.msg.contains("ReadMeshReportUseCase - Applying retry policy")).count());

    EstimoteSDK.setCloudBaseUrl(cloud.url());
    // One sync interval after the failure, the mesh list is fetched again from the restored cloud.
    time.advanceTimeBy(30, SECONDS);
    await(() -> confirmed(1, A) == 5);
    StandInAir.advertise(new EstimoteMesh(B.substring(0, 8), 1, 7, NO_REPORT));
    StandInAir.advertise(connectivity(B, MAC_B));
    await(() -> confirmed(1, B) == 7);
  }

  /**
   * J14. One device is nearby at a time: two meshes looked for at once could connect at once, and
   * the management SDK's setup is one for the whole process.
   */
  @Test
  public void lightGatewaySyncsEachMeshOncePerVersion() throws Exception {
    // Mesh 1 at version 5 with the message for A, and mesh 2 at version 3 for B.
    seed(mesh(1, 5, MESSAGE, A) + "," + mesh(2, 3, new byte[0], B));
    StandInBeacon a = beacon(A, MAC_A);
    StandInBeacon b = beacon(B, MAC_B);
    // Only A is advertised, so the first run can reach mesh 1 alone.
    air = () -> StandInAir.advertise(connectivity(A, MAC_A));
    light = new LightMeshGateway(app)
        .startWithScanner(new EstimoteBluetoothScannerFactory(app).getSimpleScanner());

    await(() -> confirmed(1, A) == 5);
    assertArrayEquals(MESSAGE, a.registers.get(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA.id));
    // Lets that run finish before B becomes visible.
    run(2);
    // The tick's run ended with mesh 1; mesh 2 waits for the next tick.
    air = () -> StandInAir.advertise(connectivity(B, MAC_B));
    run(8);
    // B is advertised for 8 s yet is not connected, because no tick has come.
    assertEquals(0, connections(MAC_B));
    time.advanceTimeBy(30, SECONDS);
    await(() -> confirmed(2, B) == 3);
    assertEquals(3, version(b));

    // Both devices are advertised on the next tick. Their versions are already applied, so neither
    // gets a second connection.
    air = () -> {
      StandInAir.advertise(connectivity(A, MAC_A));
      StandInAir.advertise(connectivity(B, MAC_B));
    };
    time.advanceTimeBy(30, SECONDS);
    run(8);
    assertEquals(1, connections(MAC_A));
    assertEquals(1, connections(MAC_B));

    // After stop(), a new version 6 followed by a tick brings no connection.
    light.stop();
    seed(mesh(1, 6, MESSAGE, A));
    time.advanceTimeBy(30, SECONDS);
    run(8);
    assertEquals(1, connections(MAC_A));
  }

  @Test
  public void lightGatewayWithAnOfflineMeshSyncsThatMeshAlone() throws Exception {
    seed(mesh(1, 5, new byte[0], A) + "," + mesh(2, 3, new byte[0], B));
    beacon(A, MAC_A);
    StandInBeacon b = beacon(B, MAC_B);
    air = () -> {
      StandInAir.advertise(connectivity(A, MAC_A));
      StandInAir.advertise(connectivity(B, MAC_B));
    };
    // The offline setup names mesh 2 with B as its only device. Mesh 1 is in the cloud and A is
    // advertised, but mesh 1 is never synced.
    light = new LightMeshGateway(app).withOfflineMeshSetup(2, List.of(B))
        .startWithScanner(new EstimoteBluetoothScannerFactory(app).getSimpleScanner());

    await(() -> confirmed(2, B) == 3);
    assertEquals(3, version(b));
    time.advanceTimeBy(30, SECONDS);
    run(8);
    // A tick later, A still has no connection.
    assertEquals(0, connections(MAC_A));
  }

  /**
   * A run whose mesh has no device near ends after the device search timeout; stop() ends the run
   * in progress.
   */
  @Test
  public void lightGatewayGivesUpAMeshWithNoDeviceNearAndStopsMidRun() throws Exception {
    // Only B is advertised, so mesh 1's device A is never found during this run.
    seed(mesh(1, 5, new byte[0], A) + "," + mesh(2, 0, new byte[0], B));
    beacon(A, MAC_A);
    beacon(B, MAC_B);
    air = () -> StandInAir.advertise(connectivity(B, MAC_B));
    light = new LightMeshGateway(app)
        .startWithScanner(new EstimoteBluetoothScannerFactory(app).getSimpleScanner());
    run(2);

    // Raises mesh 2 to version 3 before time moves.
    seed(mesh(1, 5, new byte[0], A) + "," + mesh(2, 3, new byte[0], B));
    // 40 s is the device search timeout for A; by then B's new version can be applied.
    time.advanceTimeBy(40, SECONDS);
    await(() -> confirmed(2, B) == 3);

    // The next tick looks for mesh 1's device again; it shows up only after stop().
    time.advanceTimeBy(20, SECONDS);
    run(2);
    // Stops the gateway mid-search; A is advertised only afterwards and gets no connection.
    light.stop();
    air = () -> StandInAir.advertise(connectivity(A, MAC_A));
    run(8);
    assertEquals(0, connections(MAC_A));
  }

  /** J15: commands queued through the mesh manager, written by the sync of a plain connect. */
  @Test
  public void meshCommandsReachTheDeviceThroughTheConnectTimeSync() throws Exception {
    // mesh() closes its JSON with a single brace, so replace adds a commands array holding DANCE
    // to the mesh object.
    seed(mesh(1, 5, MESSAGE, A).replace("}", ",\"commands\":[\"DANCE\"]}"));
    StandInBeacon a = beacon(A, MAC_A);
    // The mesh manager queues commands in the cloud for mesh 1, which starts at version 5.
    MeshManager meshes = new MeshManagerFactory().get();
    List<Object> events = new ArrayList<>();
    MeshManager.MeshCallback<Void> callback = new MeshManager.MeshCallback<Void>() {
      @Override public void onSuccess(Void result) {
        events.add("queued");
      }

      @Override public void onError(EstimoteException exception) {
        events.add(exception);
      }
    };
    // Two commands for mesh 1, awaited before connecting so that the cloud holds both.
    meshes.createAutomapingCommand(1, callback);
    meshes.prepareNearablesScanReportCommandForNetworkIdentifier(1, callback);
    await(() -> events.size() == 2);

    // A plain connection: binding the provider and then connecting runs the sync that writes the
    // queued commands.
    DeviceConnectionProvider provider = new DeviceConnectionProvider(app);
    provider.connectToService(() -> events.add("bound"));
    await(() -> events.size() == 3);
    provider.getConnection(a.configurableDevice()).connect(new DeviceConnectionCallback() {
      @Override public void onConnected() {
        events.add("connected");
      }

      @Override public void onDisconnected() {
      }

      @Override public void onConnectionFailed(DeviceConnectionException exception) {
        events.add(exception);
      }
    });
    await(() -> events.size() == 4);

    assertEquals(List.of("queued", "queued", "bound", "connected"), events);
    // Each queued command shows up as a register value written during the sync.
    assertArrayEquals(new byte[] {1},
        a.registers.get(DevicePropertyIds.REG_ID_START_UWB_COMMAND.id));
    assertArrayEquals(new byte[] {(byte) 161, 0},
        a.registers.get(DevicePropertyIds.PREPARE_MESH_REPORT_COMMAND.id));
    assertArrayEquals(MESSAGE, a.registers.get(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA.id));
    // The cloud moved the version on with each command queued.
    assertEquals(7, version(a));
    // The cloud's confirmation matches the 7 on the beacon (5 plus two queued commands), so the
    // sync reported the version it applied.
    assertEquals(7, confirmed(1, A));
    // The seeded DANCE command produces a log entry instead of failing the connect.
    assertTrue(ShadowLog.getLogsForTag("EstimoteSDK").stream()
        .anyMatch(log -> log.msg.equals("Cannot save command: DANCE")));
  }

  /**
   * Two device entries, A and B, with the same secret, followed by the given comma-joined mesh
   * objects.
   */
  private void seed(String meshes) {
    cloud.seed("{\"devices\":[{\"secret\":\"" + SECRET + "\",\"device\":{\"identifier\":\"" + A
        + "\"}},{\"secret\":\"" + SECRET + "\",\"device\":{\"identifier\":\"" + B
        + "\"}}],\"meshes\":[" + meshes + "]}");
  }

  /**
   * Builds one mesh object with the message as hex. Devices are joined as quoted strings, so
   * passing A and B gives a two-element array.
   */
  private static String mesh(int id, int version, byte[] message, String... devices) {
    return "{\"meshIdentifier\":" + id + ",\"settingsVersion\":" + version + ",\"message\":\""
        + ByteArraysKt.toHexString(message) + "\",\"devices\":[\"" + String.join("\",\"", devices)
        + "\"]}";
  }

  /**
   * A beacon that takes connections at the address and advertises itself to discovery, with a
   * mesh message buffer of 512 bytes.
   */
  private static StandInBeacon beacon(String id, String mac) {
    // The beacon gets the shared secret as bytes. {0, 2} read little-endian is 0 + 2 * 256 = 512.
    StandInBeacon beacon = new StandInBeacon(id, mac, DeviceId.fromString(SECRET).toBytes());
    beacon.registers.put(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_MAX_SIZE.id, new byte[] {0, 2});
    beacon.advertise();
    return beacon;
  }

  /**
   * A proximity beacon record at the given address, converted to the connectivity packet that the
   * gateways find devices by.
   */
  private static EstimoteConnectivity connectivity(String id, String mac) {
    return new ConfigurableDeviceAdapter().toEstimoteConnectivity(new ConfigurableDevice(
        DeviceId.fromString(id), MacAddress.fromString(mac), DeviceType.PROXIMITY_BEACON, new Date(),
        -60, "4.13.2", "2.2.0", false, false));
  }

  private static int version(StandInBeacon beacon) {
    byte[] value = beacon.registers.get(DevicePropertyIds.MESH_SETTINGS_VERSION.id);
    // Returns -1 when the register was never written, otherwise its first four bytes as a
    // little-endian int.
    return value == null ? -1 : ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  /**
   * Robolectric keeps one GATT object for each connect to an address, so the count is the number
   * of connections.
   */
  private static int connections(String mac) {
    return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac))
        .getBluetoothGatts().size();
  }

  /** The settings version the cloud holds as confirmed for the device, or -1. */
  private int confirmed(int mesh, String device) {
    // The cloud's mesh record holds confirmations keyed by device identifier.
    JsonElement version = cloud("/meshes/" + mesh).getAsJsonObject()
        .getAsJsonObject("confirmations").get(device);
    return version == null ? -1 : version.getAsInt();
  }

  private JsonElement cloud(String path) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(cloud.url() + path)
          .openConnection();
      // Uses the same app id and token the cloud was started with.
      connection.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString("app:token".getBytes()));
      try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
        return new JsonParser().parse(reader);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Runs the main looper 100 ms of its clock at a time, with a pause for the scanning and cloud
   * threads, until the condition holds; fails after a minute of that clock.
   */
  private void await(BooleanSupplier condition) throws InterruptedException {
    // 600 steps of 100 ms make up the minute. air runs before each step so the advertisements stay
    // current.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      assertTrue("timed out", i < 600);
      air.run();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      // Real time for the scanning and cloud threads, which idling the looper does not run.
      Thread.sleep(5);
    }
  }

  /**
   * The condition turns true after seconds * 10 steps; run(8) idles the main looper for 8 s in 80
   * steps. It never moves the TestScheduler.
   */
  private void run(int seconds) throws InterruptedException {
    // An array, so the lambda can count while the variable stays effectively final.
    int[] steps = {0};
    await(() -> steps[0]++ == seconds * 10);
  }
}
