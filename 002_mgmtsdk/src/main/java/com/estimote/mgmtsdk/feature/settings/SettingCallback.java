/*
 * SettingsEditor chains its steps through this interface, typed Void and passing null values.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

/**
 * Result of reading or writing one setting: the value read, or the value written.
 */
public interface SettingCallback<T> {

  void onSuccess(T value);

  void onFailure(DeviceConnectionException exception);
}
