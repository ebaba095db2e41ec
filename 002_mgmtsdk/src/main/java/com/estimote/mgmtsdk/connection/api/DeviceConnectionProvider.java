/*
 * Binds to DeviceConnectionProviderService and hands out one DeviceConnection per
 * ConfigurableDevice. connectToService must run first: it sets serviceConnection at once, while
 * the binder arrives later in onServiceConnected, which then notifies the caller. Until the binder
 * is there, the getters return only what is already cached, which at first is null. Connections
 * are cached by device, so repeated calls return the same instance; destroy unbinds, destroys each
 * cached connection and empties the cache.
 */
package com.estimote.mgmtsdk.connection.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages connections with {@link com.estimote.coresdk.recognition.packets.ConfigurableDevice}s.
 * Each connection is managed by {@link DeviceConnectionProviderService}, hence, {@link ConnectionProviderCallback} callbacks.
 */
public class DeviceConnectionProvider {

  private final Context context;
  private ServiceConnection serviceConnection;
  /**
   * Keyed by the device, so lookups depend on its equals and hashCode; iteration in destroy
   * follows insertion order.
   */
  private final Map<ConfigurableDevice, DeviceConnection> connections = new LinkedHashMap<>();

  private DeviceConnectionProviderService.DeviceConnectionBinder binder;

  public DeviceConnectionProvider(Context context) {
    this.context = context;
  }

  public void connectToService(final ConnectionProviderCallback callback) {
    Intent intent = new Intent(context, DeviceConnectionProviderService.class);

    // serviceConnection is assigned before bindService runs, so the getters' check passes right
    // after this call even though binder may still be null.
    context.bindService(intent, serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (DeviceConnectionProviderService.DeviceConnectionBinder) service;
        callback.onConnectedToService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    }, Context.BIND_AUTO_CREATE);
  }

  public DeviceConnection getConnection(ConfigurableDevice device) {
    Preconditions.checkNotNull(device, "ConfigurableDevice cannot be null");
    Preconditions.checkNotNull(serviceConnection, "Not connected to service.");

    // The cache is checked first and is shared with getConnectionForStorageRead.
    DeviceConnection deviceConnection = connections.get(device);

    // With no binder yet, a device not already cached yields null.
    if (binder != null && deviceConnection == null) {
      // Passes false, whereas getConnectionForStorageRead passes true; a device already cached by
      // either method is returned as is, without asking the binder again.
      deviceConnection = binder.getDeviceConnection(device, false);

      // A null result is not cached, so a later call asks the binder again.
      if (deviceConnection != null)
        connections.put(device, deviceConnection);
    }

    return deviceConnection;
  }

  /**
   * Returns connection with device, requested for reading its storage.
   */
  public DeviceConnection getConnectionForStorageRead(ConfigurableDevice device) {
    Preconditions.checkNotNull(device, "ConfigurableDevice cannot be null");
    Preconditions.checkNotNull(serviceConnection, "Not connected to service.");

    DeviceConnection deviceConnection = connections.get(device);

    if (binder != null && deviceConnection == null) {
      // Passes true to request a connection meant for reading device storage.
      deviceConnection = binder.getDeviceConnection(device, true);

      if (deviceConnection != null)
        connections.put(device, deviceConnection);
    }

    return deviceConnection;
  }

  public void destroy() {
    // Null when connectToService was never called, in which case there is nothing to unbind.
    if (serviceConnection != null) {
      context.unbindService(serviceConnection);
    }

    // Each connection detaches its own link before the cache is cleared.
    for (DeviceConnection deviceConnection : connections.values()) {
      deviceConnection.destroy();
    }

    connections.clear();
  }

  public interface ConnectionProviderCallback {
    void onConnectedToService();
  }
}
