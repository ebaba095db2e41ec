/*
 * Declares the single hook for such reads, given the open DeviceConnectionInternal to issue
 * property operations on, the setting's descriptor, and the callback for the typed result.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

/**
 * Reads a setting that needs more than one property read plus the descriptor's converter. When a
 * descriptor has one, settings are read through it.
 */
public interface CustomReadHandler<T> {

  void read(DeviceConnectionInternal connection, PropertyDescriptor<T> propertyDescriptor, SettingCallback<T> callback);
}
