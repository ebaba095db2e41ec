/*
 * Defines what DeviceConnectionInternal drives: at connect it offers the discovered services to
 * processServices of each candidate until one accepts, then sends raw register bytes through
 * readProperty and writeProperty one request at a time, and calls onDisconnected when it releases
 * the link.
 */
package com.estimote.mgmtsdk.connection.protocol;

import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.List;
import java.util.Set;

/**
 * A way of reading and writing device properties over GATT. T is the type of the
 * {@link PropertyId#id} the protocol addresses.
 */
public interface Protocol<T> {

  /**
   * Finds this protocol's service and characteristics among the discovered services and
   * subscribes to its replies.
   *
   * @return whether this protocol can drive the device
   */
  boolean processServices(BlueRock blueRock, List<BluetoothGattService> services);

  /**
   * Drops the state of the connection that has ended.
   */
  void onDisconnected(BlueRock blueRock);

  boolean isAvailable(PropertyId<T> property);

  void writeProperty(BlueRock blueRock, PropertyId<T> property, byte[] data, WriteCallback callback);

  /**
   * The answer goes to callback; DeviceConnectionInternal ignores answers that arrive after its
   * operation timeout.
   */
  void readProperty(BlueRock blueRock, PropertyId<T> property, ReadCallback callback);

  /**
   * Receives the values the device pushes for the property, until removed.
   */
  void setPropertyListener(BlueRock blueRock, PropertyId<T> property, ReadCallback listener);

  void removePropertyListener(BlueRock blueRock, PropertyId<T> property);

  /**
   * The data is the raw register value; DeviceConnectionInternal turns it into a typed value with
   * the descriptor's converter.
   */
  interface ReadCallback {
    void onSuccess(byte[] data);

    void onFailure(DeviceConnectionException exception);
  }

  interface WriteCallback {
    /**
     * @param chunkStatuses the non-error statuses the device answered with; empty when the
     * protocol has none
     */
    void onSuccess(Set<Packet.StatusType> chunkStatuses);

    void onFailure(DeviceConnectionException exception);
  }
}
