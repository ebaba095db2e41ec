/*
 * Declares the hook for such writes, given the connection, the descriptor and the typed value.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

/**
 * Writes a setting that needs more than the descriptor's converter plus one property write. When
 * a descriptor has one, settings are written through it.
 */
public interface CustomWriteHandler<T> {

  void write(DeviceConnectionInternal connection, PropertyDescriptor<T> propertyDescriptor, T value,
             CustomWriteHandlerCallback callback);

  /**
   * Completion of a custom write; unlike Protocol.WriteCallback it carries no chunk statuses, only
   * success or the failure's exception.
   */
  interface CustomWriteHandlerCallback {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }
}
