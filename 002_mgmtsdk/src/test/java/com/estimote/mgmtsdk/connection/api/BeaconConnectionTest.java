/*
 * Base class for Robolectric tests of device connections. Each test gets a fresh CloudStandIn
 * seeded with one device record, an SDK that points at it, and the connection service registered
 * with the package manager. A test calls connect(secret) to build a StandInBeacon and open a
 * DeviceConnection through a bound DeviceConnectionProvider, and the outcome lands in events.
 * Callbacks arrive on the main looper, so every wait goes through await, which drives that looper
 * instead of only sleeping.
 */
package com.estimote.mgmtsdk.connection.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.StandInBeacon;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudStandIn;

/**
 * For tests that connect to the stand-in beacon as an app does: the cloud stand-in runs for each
 * test and knows the beacon as {@link #ID}, with its secret and owner.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BeaconConnectionTest {

  /**
   * The same id goes into the cloud seed and into the StandInBeacon, so the cloud record and the
   * beacon describe one device.
   */
  protected static final String ID = "0123456789abcdef0123456789abcdef";
  /**
   * A beacon built with connect(SECRET) holds the same secret as the cloud record; any other
   * secret makes authentication fail.
   */
  protected static final String SECRET = "00112233445566778899aabbccddeeff";
  protected static final String OWNER = "owner@example.com";

  /**
   * What the connection callbacks reported: "connected", "disconnected" or the failure.
   */
  protected final List<Object> events = new ArrayList<>();
  protected CloudStandIn cloud;
  protected StandInBeacon beacon;
  protected DeviceConnection connection;

  @Before
  public void setUp() throws Exception {
    // Started before the SDK is set up, so cloud.url() is available for setCloudBaseUrl.
    cloud = CloudStandIn.start(0, "app", "token");
    // The seed JSON is built by concatenation, so ID, SECRET and OWNER must contain no quote
    // characters or the JSON would break.
    cloud.seed("{\"devices\":[{\"secret\":\"" + SECRET + "\",\"owner\":\"" + OWNER
        + "\",\"device\":{\"identifier\":\"" + ID + "\"}}]}");
    // Uses the same app id and token as the cloud, then replaces the base URL so that SDK requests
    // go to cloud.
    EstimoteSDK.initialize(RuntimeEnvironment.getApplication(), "app", "token");
    EstimoteSDK.setCloudBaseUrl(cloud.url());
    // Robolectric takes an app's components from its built APK only; the service is declared to
    // its package manager as the library manifest declares it.
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(
        new ComponentName(app, DeviceConnectionProviderService.class));
  }

  @After
  public void tearDown() {
    // Stopped after every test, so each setUp starts and seeds a new one.
    cloud.stop();
  }

  /**
   * Makes the beacon, holding this secret, and connects {@link #connection} to it.
   */
  protected void connect(String secret) throws Exception {
    // The secret string goes through DeviceId to become the bytes that StandInBeacon takes; the
    // MAC address is the same in every test.
    beacon = new StandInBeacon(ID, "AA:BB:CC:DD:EE:01", DeviceId.fromString(secret).toBytes());
    // Binds a new provider each time. connect(DeviceConnection) returns once any callback has
    // fired, so connection is set even when connecting failed.
    connection = connect(boundProvider().getConnection(beacon.configurableDevice()));
  }

  protected static DeviceConnectionProvider boundProvider() throws Exception {
    DeviceConnectionProvider provider = new DeviceConnectionProvider(RuntimeEnvironment.getApplication());
    // A one-element array, because the lambda can capture only effectively final locals but has to
    // change the flag.
    boolean[] bound = {false};
    // The flag becomes true only when the looper runs the bind callback, so getConnection is never
    // reached before binding completes.
    provider.connectToService(() -> bound[0] = true);
    await(() -> bound[0]);
    return provider;
  }

  /**
   * Connects and waits for the outcome, which goes to {@link #events}.
   */
  protected DeviceConnection connect(DeviceConnection deviceConnection) throws Exception {
    // Counting events beforehand makes the wait end on the first new event, success or failure,
    // even when older events are already in the list.
    int before = events.size();
    deviceConnection.connect(new DeviceConnectionCallback() {
      @Override public void onConnected() {
        events.add("connected");
      }

      @Override public void onDisconnected() {
        events.add("disconnected");
      }

      @Override public void onConnectionFailed(DeviceConnectionException e) {
        events.add(e);
      }
    });
    // Returns after one callback; later ones, such as onDisconnected after close, are still
    // appended to events.
    await(() -> events.size() > before);
    return deviceConnection;
  }

  /**
   * Puts values and failures into one list in arrival order, so a test can check both how many
   * outcomes came and which kind each was.
   */
  protected static <T> SettingCallback<T> settingCallback(List<Object> results) {
    return new SettingCallback<T>() {
      @Override public void onSuccess(T value) {
        results.add(value);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        results.add(exception);
      }
    };
  }

  /**
   * Runs the main looper (where GATT and cloud answers arrive), its clock 10 ms on each turn (a
   * nearable's handshake waits on it), until the condition holds.
   */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    // A wall-clock limit of 10 seconds. The looper's own clock moves separately by 10 ms on each
    // turn, so tasks scheduled later on that clock run without real waiting.
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      // Fails the test instead of letting it hang when the condition never becomes true.
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      // A short real sleep gives work on other threads time to post its results to the looper
      // before the next turn.
      Thread.sleep(2);
    }
  }
}
