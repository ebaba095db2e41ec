/*
 * Receives connection lifecycle events: success, disconnection, or a failed attempt with its
 * exception.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface DeviceConnectionCallback {
  public void onConnected();
  public void onDisconnected();
  public void onConnectionFailed(DeviceConnectionException e);
}
