/*
 * Called by ReadableDeviceSetting only after its refusal checks pass, and reports through the
 * already wrapped callback.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

/**
 * Reads a setting in its own way, in place of the device property its descriptor names.
 */
public interface ReadHandler<T> {

  void read(ReadableDeviceSetting<T> setting, DeviceConnectionInternal connection, SettingCallback<T> callback);
}
