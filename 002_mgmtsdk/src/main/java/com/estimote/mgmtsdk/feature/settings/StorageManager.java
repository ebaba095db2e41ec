/*
 * Reads and writes the device's stored string map, and each call returns a CallbackHandler.
 * DeviceSettingBuilder.getStorageManager supplies the StorageManagerImpl behind it.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

import java.util.Map;

/**
 * A string map kept on the device.
 */
public interface StorageManager {

  CallbackHandler readStorage(ReadCallback callback);

  /**
   * Replaces everything stored with data.
   */
  CallbackHandler writeStorage(Map<String, String> data, WriteCallback callback);

  interface ReadCallback {
    void onSuccess(Map<String, String> value);

    void onFailure(DeviceConnectionException exception);
  }

  interface WriteCallback {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }
}
