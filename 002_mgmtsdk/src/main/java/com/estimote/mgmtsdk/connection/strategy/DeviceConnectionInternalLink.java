/*
 * Gives settings and helpers one shared internal connection and a way to let go of it. After
 * detach the field stays null. Every callback made through wrap therefore checks isAttached when a
 * result arrives, not when it was wrapped, and drops results of operations still in flight.
 */
package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

/**
 * A {@link com.estimote.mgmtsdk.connection.api.DeviceConnection}'s hold on its internal
 * connection. {@link #detach} closes the internal connection and lets go of it: {@link #get}
 * then gives null and callbacks wrapped by {@link #wrap} stay silent.
 */
public class DeviceConnectionInternalLink {

  private DeviceConnectionInternal connection;

  public DeviceConnectionInternalLink(DeviceConnectionInternal connection) {
    this.connection = connection;
  }

  public boolean isAttached() {
    return connection != null;
  }

  public DeviceConnectionInternal get() {
    return connection;
  }

  /**
   * Makes {@code callback} receive the connection's state changes until another one is set.
   *
   * @return {@code callback}
   */
  public DeviceConnectionCallback setDeviceConnectionCallback(DeviceConnectionCallback callback) {
    connection.setCallback(callback);
    return callback;
  }

  public void detach() {
    // Clears the field before closing, so isAttached is already false for any callback that the
    // close delivers.
    DeviceConnectionInternal detached = connection;
    connection = null;
    detached.close();
  }

  public <T> SettingCallback<T> wrap(final SettingCallback<T> callback) {
    return new SettingCallback<T>() {
      @Override public void onSuccess(T value) {
        if (isAttached()) {
          callback.onSuccess(value);
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        if (isAttached()) {
          callback.onFailure(exception);
        }
      }
    };
  }
}
