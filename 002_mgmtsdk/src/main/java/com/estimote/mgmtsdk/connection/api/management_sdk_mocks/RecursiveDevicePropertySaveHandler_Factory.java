/*
 * Dagger factory that builds a RecursiveDevicePropertySaveHandler for the DeviceConnection its
 * provider yields. Every get creates a new handler and asks the provider again, so nothing is
 * shared between calls. The assert in the constructor only checks the provider for null when
 * assertions are enabled.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks;

import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecursiveDevicePropertySaveHandler_Factory
implements Factory<RecursiveDevicePropertySaveHandler> {
  private final Provider<DeviceConnection> deviceConnectionProvider;

  public RecursiveDevicePropertySaveHandler_Factory(Provider<DeviceConnection> deviceConnectionProvider) {
    assert deviceConnectionProvider != null;
    this.deviceConnectionProvider = deviceConnectionProvider;
  }

  @Override
  public RecursiveDevicePropertySaveHandler get() {
    // The provider is queried here on each call, not once in the constructor.
    return new RecursiveDevicePropertySaveHandler(deviceConnectionProvider.get());
  }

  public static Factory<RecursiveDevicePropertySaveHandler> create(Provider<DeviceConnection> deviceConnectionProvider) {
    return new RecursiveDevicePropertySaveHandler_Factory(deviceConnectionProvider);
  }
}
