/*
 * Keeps a map from device id to internal connection for the life of the service, and hands out new
 * DeviceConnection wrappers over those connections through its binder. Binding returns the same
 * binder every time. getDeviceConnection creates and stores an internal connection on the first
 * request for an id and reuses it afterwards. onDestroy closes every stored connection before
 * clearing the map.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the device connections of the app's process; {@link
 * com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider} binds to it (in-process only).
 * There is one internal connection per device id, shared by every {@link DeviceConnection} made
 * for that device; all are closed when the service is destroyed.
 */
public class DeviceConnectionProviderService extends Service {

  /**
   * Entries are added on the first request for a device and removed only all at once, in
   * onDestroy.
   */
  private final Map<DeviceId, DeviceConnectionInternal> connections = new HashMap<>();
  private final DeviceConnectionBinder binder = new DeviceConnectionBinder();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    for (DeviceConnectionInternal connection : connections.values()) {
      connection.close();
    }
    connections.clear();
    super.onDestroy();
  }

  public class DeviceConnectionBinder extends Binder {

    /**
     * A new {@link DeviceConnection} over the device's internal connection. A connection asked
     * for to read the device's storage is an ordinary one: storage reads need every connect step.
     */
    public DeviceConnection getDeviceConnection(ConfigurableDevice device, boolean forStorageRead) {
      DeviceConnectionInternal connection = connections.get(device.deviceId);
      if (connection == null) {
        connection = new DeviceConnectionInternal(getApplicationContext(), device);
        connections.put(device.deviceId, connection);
      }
      // Each call wraps the shared connection in a link of its own, so every DeviceConnection
      // keeps its own attached state.
      return new DeviceConnection(new DeviceSettingBuilder(new DeviceConnectionInternalLink(connection)));
    }
  }
}
