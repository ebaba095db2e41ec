package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

/**
 * PLACEHOLDER with the members the tree calls, so that the settings framework compiles; the real
 * class replaces it.
 */
public class DeviceConnectionInternalLink {

  public boolean isAttached() {
    throw new UnsupportedOperationException();
  }

  public DeviceConnectionInternal get() {
    throw new UnsupportedOperationException();
  }

  public DeviceConnectionCallback setDeviceConnectionCallback(DeviceConnectionCallback callback) {
    throw new UnsupportedOperationException();
  }

  public void detach() {
    throw new UnsupportedOperationException();
  }

  public <T> SettingCallback<T> wrap(SettingCallback<T> callback) {
    throw new UnsupportedOperationException();
  }
}
