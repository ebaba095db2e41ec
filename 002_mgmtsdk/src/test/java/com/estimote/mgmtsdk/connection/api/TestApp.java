package com.estimote.mgmtsdk.connection.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudStandIn;

/**
 * The app's side of the tests that connect to stand-in devices: its cloud, its connections made
 * as an app makes them, a setting callback that collects outcomes in a list, and waiting for them.
 */
public final class TestApp {

  private TestApp() {
  }

  /**
   * Starts the cloud stand-in with the seed (its format is in CloudStandIn's javadoc) and points
   * the SDK at it.
   */
  public static CloudStandIn startCloud(String seed) throws IOException {
    CloudStandIn cloud = CloudStandIn.start(0, "app", "token");
    cloud.seed(seed);
    Application app = RuntimeEnvironment.getApplication();
    EstimoteSDK.initialize(app, "app", "token");
    EstimoteSDK.setCloudBaseUrl(cloud.url());
    // Robolectric takes an app's components from its built APK only; the service is declared to
    // its package manager as the library manifest declares it.
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(
        new ComponentName(app, DeviceConnectionProviderService.class));
    return cloud;
  }

  /**
   * Connects through a provider bound to the connection service and waits for the first outcome.
   * Outcomes go to {@code events}: "connected", "disconnected" or the failure.
   */
  public static DeviceConnection connect(ConfigurableDevice device, final List<Object> events)
      throws InterruptedException {
    DeviceConnectionProvider provider = new DeviceConnectionProvider(RuntimeEnvironment.getApplication());
    final boolean[] bound = {false};
    provider.connectToService(() -> bound[0] = true);
    await(() -> bound[0]);
    DeviceConnection connection = provider.getConnection(device);
    connection.connect(new DeviceConnectionCallback() {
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
    await(() -> !events.isEmpty());
    return connection;
  }

  public static <T> SettingCallback<T> settingCallback(final List<Object> results) {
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
   * Runs the main looper (where GATT and cloud answers arrive), its clock 10 ms on each turn, until
   * the condition holds.
   */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(2);
    }
  }
}
