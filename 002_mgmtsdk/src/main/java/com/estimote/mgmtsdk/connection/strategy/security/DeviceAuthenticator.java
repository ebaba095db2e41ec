/*
 * Declares authentication as one asynchronous call that reports once through its callback, with
 * either success or a DeviceConnectionException, so connection setup can go on or fail from there.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

/**
 * Proves to a device, over its connection, that this app may configure it. Runs after the
 * protocol is chosen and before the connection is reported; it reads and writes properties
 * through the connection.
 */
public interface DeviceAuthenticator {

  void authenticate(DeviceConnectionInternal connection, AuthCallback callback);

  interface AuthCallback {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }
}
