/*
 * Configures a nearable over Bluetooth GATT along two paths. processServices scans the discovered
 * services, keeps the auth seed and auth vector characteristics in a map and subscribes to
 * indications on one shared read/write characteristic of the generic service; it has to succeed
 * before reads and writes are sent. readProperty and writeProperty use a mapped characteristic
 * directly when one exists. For every other property they write a small request packet to the
 * shared characteristic, and the result arrives as an indication that responseReceived hands to
 * the pending callback. Only one request can be pending, since each new request replaces the
 * stored callbacks.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.google.common.base.Objects;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT client calls used here exist from Android API level 18.
 */
@TargetApi(18)
public class NearablesProtocol implements Protocol<NearableProperty> {

  private static final UUID GENERIC_SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
  private static final UUID READ_WRITE_CHAR_UUID = UUID.fromString("B9405001-F5F8-466E-AFF9-25556B57FE6D");

  /**
   * Each request packet starts with one of these op codes, and responseReceived compares a reply's
   * first byte against them; any other first byte is treated as an error code.
   */
  private static final byte OP_CODE_WRITE = 0x00;
  private static final byte OP_CODE_READ = (byte) 0x80;

  /**
   * Set by processServices; every register-based read and write goes through this one
   * characteristic.
   */
  private BluetoothGattCharacteristic readWriteChar;
  /**
   * Filled only with AUTH_SEED and AUTH_VECTOR; a property found here is read or written on its
   * own characteristic instead of through readWriteChar.
   */
  private final Map<NearableProperty, BluetoothGattCharacteristic> characteristics = new HashMap<>();

  /**
   * After a request at most one of these is non-null, because readProperty and writeProperty each
   * clear the other before sending; neither is cleared when a reply arrives.
   */
  private ReadCallback currentReadCallback;
  private WriteCallback currentWriteCallback;

  @Override
  public boolean processServices(final BlueRock blueRock, List<BluetoothGattService> services) {

    BluetoothGattService estimoteService = null;
    for (BluetoothGattService service : services) {
      // Services come in any order, so the generic and the auth service are both looked for in
      // the whole list.
      if (Objects.equal(GENERIC_SERVICE, service.getUuid())) {
        estimoteService = service;
      }
      else if (EstimoteUuid.AUTH_SERVICE.equals(service.getUuid())) {
        characteristics.put(NearableProperty.AUTH_SEED, service.getCharacteristic(EstimoteUuid.AUTH_SEED_CHAR));
        characteristics.put(NearableProperty.AUTH_VECTOR, service.getCharacteristic(EstimoteUuid.AUTH_VECTOR_CHAR));
      }
    }

    // With no auth service the map stays empty, and discovery is reported as failed even if the
    // generic service is present.
    if (characteristics.isEmpty()) return false;

    Preconditions.checkNotNull(estimoteService, "Unable to find Estimote service on this beacon");
    readWriteChar = estimoteService.getCharacteristic(READ_WRITE_CHAR_UUID);
    if (readWriteChar == null) return false;

    // Replies to register requests arrive only as indications, so this subscription is what feeds
    // responseReceived; a failed subscription is only logged and the method still returns true.
    blueRock.indicateCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        responseReceived(characteristic.getValue());
      }

      @Override
      public void onFailure(GattError error, int gattStatus) {
        L.e(String.format("Unable to register for indication (%s, code=%d)", error.name(), gattStatus));
      }
    });
    return true;
  }

  /**
   * Example: with a read pending, reply 80 0A 00 starts with the read op code, so the callback
   * receives 0A 00. With a write pending, reply 00 acknowledges it, while reply 05 fails it with
   * "Error: 5". A read reply that arrives while only a write is pending falls to the write failure
   * branch.
   */
  private void responseReceived(byte[] value) {
    if (value[0] == OP_CODE_READ && currentReadCallback != null) {
      byte[] data = new byte[value.length - 1];
      System.arraycopy(value, 1, data, 0, value.length - 1);
      currentReadCallback.onSuccess(data);
    }
    else if (value[0] == OP_CODE_WRITE && currentWriteCallback != null) {
      currentWriteCallback.onSuccess(Collections.EMPTY_SET);
    } else if (currentWriteCallback != null) {
      currentWriteCallback.onFailure(new DeviceConnectionException(String.format("Error: %x", value[0])));
    } else if (currentReadCallback != null) {
      currentReadCallback.onFailure(new DeviceConnectionException(String.format("Error: %x", value[0])));
    } else {
      L.d("Response unhandled. No callback registered.");
    }
  }

  /**
   * Cached characteristics and pending callbacks are left as they are.
   */
  @Override
  public void onDisconnected(BlueRock blueRock) {

  }

  @Override
  public boolean isAvailable(PropertyId<NearableProperty> property) {
    return true;
  }

  @Override
  public void writeProperty(final BlueRock blueRock, final PropertyId<NearableProperty> property, byte[] data, final WriteCallback callback) {

    // Auth characteristics take a plain GATT write, and success is reported with an empty set as
    // soon as that write completes.
    BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
    if (characteristic != null) {
      characteristic.setValue(data);
      blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
          callback.onSuccess(Collections.EMPTY_SET);
        }

        @Override
        public void onFailure(GattError error, int gattStatus) {
          callback.onFailure(new BluetoothException(error, gattStatus));
        }
      });
      return;
    }

    // Packet layout: op code, two-byte little-endian id, one-byte length, then the payload. For
    // example, id 0x0085 with length 2 and data 10 00 gives 00 85 00 02 10 00. Data longer than
    // the length overflows the buffer and throws BufferOverflowException; shorter data leaves zero
    // bytes at the end.
    ByteBuffer buffer = ByteBuffer.allocate(4 + property.id.length).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(OP_CODE_WRITE);
    buffer.putShort(property.id.id);
    buffer.put((byte)property.id.length);
    buffer.put(data);
    readWriteChar.setValue(buffer.array());
    // Clearing the read callback makes responseReceived route the indicated reply to this write.
    this.currentReadCallback = null;
    this.currentWriteCallback = callback;

    // A successful GATT write only means the request reached the device; the result comes later by
    // indication, while a failed write is reported here at once.
    blueRock.writeCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Waiting for response via indications
      }

      @Override
      public void onFailure(GattError error, int gattStatus) {
        callback.onFailure(new BluetoothException(error, gattStatus));
      }
    });
  }

  @Override
  public void readProperty(BlueRock blueRock, final PropertyId<NearableProperty> property, final ReadCallback callback) {

    BluetoothGattCharacteristic characteristic = characteristics.get(property.id);

    if (characteristic != null) {
      blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
          callback.onSuccess(characteristic.getValue());
        }

        @Override
        public void onFailure(GattError error, int gattStatus) {
          callback.onFailure(new BluetoothException(error, gattStatus));
        }
      });
      return;
    }

    // A read request is the same four-byte header with no payload; for example, id 0x0086 with
    // length 1 gives 80 86 00 01.
    ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(OP_CODE_READ);
    buffer.putShort(property.id.id);
    buffer.put((byte)property.id.length);
    readWriteChar.setValue(buffer.array());
    this.currentWriteCallback = null;
    this.currentReadCallback = callback;

    blueRock.writeCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        // Waiting for response via indications
      }

      @Override
      public void onFailure(GattError error, int gattStatus) {
        // The register id is formatted in hex so that a failure can be matched to its request.
        callback.onFailure(
            new DeviceConnectionException(
                String.format("Unable to read from register %x (%s, code=%d)", property.id.id, error.name(), gattStatus)));
      }
    });
  }

  /**
   * Change listeners get no support here; this call and removePropertyListener do nothing.
   */
  @Override
  public void setPropertyListener(BlueRock blueRock, PropertyId<NearableProperty> property, ReadCallback listener) {

  }

  @Override
  public void removePropertyListener(BlueRock blueRock, PropertyId<NearableProperty> property) {

  }
}
