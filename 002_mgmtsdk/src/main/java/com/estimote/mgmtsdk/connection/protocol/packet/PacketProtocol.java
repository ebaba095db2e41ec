/*
 * Carries register reads, writes and notifications over two GATT characteristics of one service.
 * Requests go out on the write characteristic, and every value notified on the read characteristic
 * is fed to a PacketProcessor. processServices must succeed before any read or write, because it
 * resolves both characteristics and installs the notification routing. Each read or write
 * registers a one-shot reply listener on the processor before its first frame is sent, and the
 * reply reaches the caller's callback through that listener rather than through the GATT write
 * callback.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.google.common.base.Objects;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

@TargetApi(18)
public class PacketProtocol implements Protocol<Short> {

  private static final UUID ESTIMOTE_SERVICE =
    UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
  private static final UUID READ_CHAR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
  private static final UUID WRITE_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");

  private PacketProcessor packetProcessor = new PacketProcessor();
  private BluetoothGattCharacteristic readChar;
  private BluetoothGattCharacteristic writeChar;

  /**
   * Notification callbacks keyed by register id, one per register; NOTIFY frames for registers not
   * in the map are dropped.
   */
  private Map <Short, Protocol.ReadCallback> notifications = new HashMap<>();

  /**
   * Returns false when the service, either characteristic or blueRock is missing; in that case
   * nothing is subscribed and no notification routing is installed.
   */
  @Override
  public boolean processServices(BlueRock blueRock, List<BluetoothGattService> services) {

    BluetoothGattService estimoteService = null;

    for (BluetoothGattService service : services) {
      if (Objects.equal(ESTIMOTE_SERVICE, service.getUuid())) {
        estimoteService = service;
        break;
      }
    }

    if (estimoteService == null) {
      L.w("Estimote Service not found on device");
      return false;
    }

    readChar = estimoteService.getCharacteristic(READ_CHAR_UUID);
    if (readChar == null) {
      L.w("Read characteristic not found");
      return false;
    }

    writeChar = estimoteService.getCharacteristic(WRITE_CHAR_UUID);
    if (writeChar == null) {
      L.w("Write characteristic not found");
      return false;
    }

    if (blueRock == null) {
        L.w("BlueRock is null. DeviceConnection was probably closed.");
        return false;
    }

        blueRock.disableAllNotifications(readChar);

    blueRock.notifyCharacteristic(readChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
          // Each notified value is one frame; reassembly and routing happen in the processor.
          packetProcessor.dataReceived(characteristic.getValue());
        }

      public void onFailure(GattError gattError, int errorCode) {
        L.e("Unable to register for READ characteristic", new BluetoothException(gattError, errorCode));
      }
    });

      // NOTIFY frames are matched by register id; narrowing the int back to short restores the
      // signed value used as the map key. Device and packet errors on notifications are only
      // logged.
      packetProcessor.setNotificationsListener(new PacketProcessor.PacketListener() {
          @Override
          public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
              ReadCallback callback = notifications.get((short) registerId);
              if (callback != null) {
                  callback.onSuccess(data);
              }
          }

          @Override
          public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
              L.e("Device status " + error + " code=" + errorCode);
          }

          @Override
          public void onPacketError(PacketError error) {
              L.e("Packet status " + error);
          }
      });
    return true;
  }

    /**
     * Any pending read or write callback is discarded by the reset and never called.
     */
    @Override public void onDisconnected(BlueRock blueRock) {
        blueRock.disableAllNotifications(readChar);
        packetProcessor.reset();
    }

  @Override
  public boolean isAvailable(PropertyId<Short> property) {
    return true; // packet protocol supports all properties
  }

  /**
   * Data is sent as a chain of WRITE frames. On success the caller gets the non-error statuses
   * collected from the device's reply frames; a device error becomes OperationException and a
   * framing or checksum error becomes PacketException.
   */
  @Override
  public void writeProperty(final BlueRock blueRock, final PropertyId<Short> property, byte[] data, final Protocol.WriteCallback callback) {

    Preconditions.checkNotNull(data, "Data cannot be null");
    Preconditions.checkNotNull(property, "Property cannot be null");

    // shortValue gives the same signed register id that incoming frames parse to, so the listener
    // key matches the reply, e.g. 0x8001 is -32767 on both sides.
    List<byte[]> packets = packetProcessor.createPacketChain(Packet.PacketType.WRITE, property.id.shortValue(), data);

    final Queue<byte[]> packetQueue = new LinkedList<>(packets);

    // Registered before sending, because a reply that arrives with no listener is logged and
    // discarded.
    packetProcessor.setPacketListener(property.id.shortValue(), new PacketProcessor.PacketListener() {
      @Override
      public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
        callback.onSuccess(chunkStatuses);
      }

      @Override
      public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
        callback.onFailure(new OperationException(error, registerId));
      }

      @Override
      public void onPacketError(PacketError error) {
        callback.onFailure(new PacketException(error, property.id));
      }
    });

    sendPacket(blueRock, packetQueue, callback);
  }

  /**
   * Sends frames one at a time, starting the next only from the previous write's success callback.
   * A GATT failure stops the chain and reports BluetoothException; an empty queue simply ends,
   * leaving completion to the device's reply.
   */
  private void sendPacket(final BlueRock blueRock, final Queue<byte[]> packetQueue, final WriteCallback callback) {
    if (packetQueue.isEmpty()) {
      return;
    }

    byte[] data = packetQueue.poll();
    writeChar.setValue(data);

    blueRock.writeCharacteristicNoResponse(writeChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        sendPacket(blueRock, packetQueue, callback);
      }

      public void onFailure(GattError gattError, int errorCode) {
        callback.onFailure(new BluetoothException(gattError, errorCode));
      }
    });
  }

  @Override
  public void readProperty(BlueRock blueRock, final PropertyId<Short> property, final ReadCallback callback) {
    // A read is one header-only READ frame with chunk 0 and last chunk 0; the data comes back in
    // the device's reply frames.
    byte[] packetData = packetProcessor.assemblePacket(Packet.PacketType.READ, property.id.shortValue(), (byte) 0, (byte) 0, new byte[]{}, 0, 0);
    writeChar.setValue(packetData);
    packetProcessor.setPacketListener(property.id.shortValue(), new PacketProcessor.PacketListener() {
      @Override
      public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
        callback.onSuccess(data);
      }

      @Override
      public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
        L.e("Device status " + error + " code = " + errorCode);
        callback.onFailure(new OperationException(error, registerId));
      }

      @Override
      public void onPacketError(PacketError error) {
        L.e("Packet status " + error);
        callback.onFailure(new PacketException(error, property.id));
      }
    });

    blueRock.writeCharacteristicNoResponse(writeChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      // Nothing to do on a successful write; the result arrives through the packet listener above.
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
      }

      public void onFailure(GattError gattError, int errorCode) {
        callback.onFailure(new BluetoothException(gattError, errorCode));
      }
    });
  }

  @Override
  public void setPropertyListener(BlueRock blueRock, PropertyId<Short> property, Protocol.ReadCallback listener) {
      // A second listener for the same property replaces the first.
      notifications.put(property.id, listener);
  }

  @Override
  public void removePropertyListener(BlueRock blueRock, PropertyId<Short> property) {
      notifications.remove(property.id);
  }
}
