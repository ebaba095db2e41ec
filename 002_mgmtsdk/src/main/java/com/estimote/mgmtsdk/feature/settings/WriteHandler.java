/*
 * Installed through SettingBuilder.write. Besides the connection it receives the CloudSyncEngine,
 * so a handler may write through that instead of the device property.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;

/**
 * Writes a setting in its own way, in place of the device property its descriptor names. The
 * value has passed validation.
 */
public interface WriteHandler<T> {

  void write(ReadableDeviceSetting<T> setting, DeviceConnectionInternal connection, CloudSyncEngine syncEngine,
             T value, SettingCallback<T> callback);
}
