/*
 * Stands in for a beacon that an app connects to over GATT and that speaks the packet protocol
 * (frames of PacketProcessor on the service PacketProtocol looks for), on Robolectric's Bluetooth
 * shadows. It lives in PacketProcessor's package to reuse its framing. Test code only.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.standin.device.StandInGattDevice;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.cloud.CloudStandIn;

/**
 * One beacon (firmware 4.13.2, which its application version register holds).
 *
 * <p>Registers live in {@link #registers} (id to value): a read answers the value, or
 * INVALID_REGISTER_ID when there is none; a write stores the value and answers NO_ERRORS. Until
 * the app has authenticated, every register but the auth ones answers TOO_LOW_AUTH_LEVEL. The
 * auth registers run the challenge exchange PacketAuthenticator drives, with
 * {@link CloudStandIn#challengeAnswer} over this beacon's secret: the app authenticates when it
 * writes the right answer to the beacon's challenge. Special registers: the mesh message buffer
 * takes its message in 64-byte writes, answering ESTI_ERR_WAITING_FOR_MORE after a full 64-byte
 * write and NO_ERRORS (storing the whole message) after a shorter one; the storage registers keep
 * one byte string that the clear command empties, data chunk writes of up to 64 bytes extend
 * (longer ones answer INVALID_VALUE_SIZE) and data chunk reads give back 64 bytes at a time from
 * the pointer (an empty chunk at its end); the mesh report register gives the chunks of
 * {@link #meshReport}, one a read, then an empty one. A firmware update (the transfer
 * FirmwareUpdater describes) starts with the image length; once the image written after it is
 * whole, the beacon keeps it in {@link #installedImage} and runs the version its first three bytes
 * give (major, minor, patch), which its application version register then holds.
 *
 * <p>Replies are notified on the read characteristic only while the app has enabled its
 * notifications; with {@link #silent} set nothing is answered.
 */
public class StandInBeacon extends StandInGattDevice {

  private static final UUID SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
  private static final UUID WRITE_CHAR = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
  private static final UUID READ_CHAR = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
  private static final int CHUNK = 64;

  public final Map<Short, byte[]> registers = new HashMap<>();
  public final Deque<byte[]> meshReport = new ArrayDeque<>();
  public boolean silent;
  public byte[] installedImage;

  private final byte[] secret;
  private final BluetoothGattService service =
      new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
  private final BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(WRITE_CHAR,
      BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
  private final PacketProcessor processor = new PacketProcessor();
  private final ByteArrayOutputStream meshMessage = new ByteArrayOutputStream();
  private final ByteArrayOutputStream image = new ByteArrayOutputStream();
  private int imageSize;
  private byte[] storage = new byte[0];
  private int storagePointer;
  private byte[] challenge;
  private byte[] cloudChallenge;
  private boolean authenticated;
  private Packet request;
  private byte[] reply;
  private byte status;

  /**
   * @param secret the secret the cloud stand-in holds for the device, if it is to authenticate
   */
  public StandInBeacon(String deviceIdHex, String macAddress, byte[] secret) {
    super(deviceIdHex, DeviceType.PROXIMITY_BEACON, macAddress, "4.13.2", "2.2.0", READ_CHAR,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    this.secret = secret;
    registers.put(DevicePropertyIds.APPLICATION_VERSION.id, new byte[]{4, 13, 2});
    service.addCharacteristic(writeChar);
    service.addCharacteristic(answers);
  }

  @Override protected void connecting(ShadowBluetoothGatt gatt) {
    authenticated = false;
    gatt.addDiscoverableService(service);
  }

  @Override protected void written(BluetoothGatt gatt, BluetoothGattCallback app,
      BluetoothGattCharacteristic characteristic) {
    if (characteristic == writeChar && !silent) {
      received(gatt, app, characteristic.getValue());
    }
  }

  private void received(BluetoothGatt gatt, BluetoothGattCallback app, byte[] frame) {
    Packet packet = processor.parsePacket(frame);
    if (packet.chunk == 0) {
      request = packet;
      processor.setPacketListener(packet.registerId, listener);
    }
    processor.dataReceived(frame);
    if (reply != null) {
      for (byte[] replyFrame : processor.createPacketChain(request.type, request.registerId, reply)) {
        replyFrame[0] |= status;
        answer(gatt, app, replyFrame);
      }
    }
    reply = null;
  }

  private final PacketProcessor.PacketListener listener = new PacketProcessor.PacketListener() {
    @Override public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatus) {
      short register = (short) registerId;
      Packet.StatusType answer;
      reply = new byte[0];
      // The auth registers are the ones from 0x8000 up.
      if (!authenticated && (register & 0xFFFF) < 0x8000) {
        answer = Packet.StatusType.TOO_LOW_AUTH_LEVEL;
      } else if (request.type == Packet.PacketType.READ) {
        byte[] value = read(register);
        answer = value == null ? Packet.StatusType.INVALID_REGISTER_ID : Packet.StatusType.NO_ERRORS;
        reply = value == null ? reply : value;
      } else {
        answer = write(register, data);
      }
      status = (byte) answer.statusCode;
    }

    @Override public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
    }

    @Override public void onPacketError(PacketError error) {
      reply = new byte[0];
      status = (byte) Packet.StatusType.INVALID_CRC.statusCode;
    }
  };

  private byte[] read(short register) {
    if (register == DevicePropertyIds.REMOTE_GETS_LOCAL_CHALLENGE.id) {
      return challenge;
    } else if (register == DevicePropertyIds.REMOTE_CHECKS_CURRENT_AUTH_LEVEL.id) {
      return new byte[]{(byte) (authenticated ? -1 : 0)};
    } else if (register == DevicePropertyIds.REMOTE_GETS_REM_CHALLENGE_RESPONSE.id) {
      return CloudStandIn.challengeAnswer(secret, cloudChallenge);
    } else if (register == DevicePropertyIds.ESTISTORAGE_DATA_CHUNK.id) {
      int from = storagePointer;
      storagePointer = Math.min(storage.length, from + CHUNK);
      return Arrays.copyOfRange(storage, from, storagePointer);
    } else if (register == DevicePropertyIds.MESH_REPPORT_DATA.id) {
      return meshReport.isEmpty() ? new byte[0] : meshReport.poll();
    }
    return registers.get(register);
  }

  private Packet.StatusType write(short register, byte[] data) {
    if (register == DevicePropertyIds.REMOTE_SENDS_AUTH_LEVEL_REQUEST.id) {
      challenge = new byte[16];
      new SecureRandom().nextBytes(challenge);
      authenticated = false;
    } else if (register == DevicePropertyIds.REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE.id) {
      authenticated = Arrays.equals(data, CloudStandIn.challengeAnswer(secret, challenge));
    } else if (register == DevicePropertyIds.REMOTE_SENDS_REM_CHALLENGE.id) {
      cloudChallenge = data;
    } else if (register == DevicePropertyIds.ESTISTORAGE_CMD.id) {
      storage = new byte[0];
    } else if (register == DevicePropertyIds.ESTISTORAGE_POINTER_POSITION.id) {
      storagePointer = 0;
    } else if (register == DevicePropertyIds.ESTISTORAGE_DATA_CHUNK.id) {
      if (data.length > CHUNK) {
        return Packet.StatusType.INVALID_VALUE_SIZE;
      }
      storage = concat(storage, data);
    } else if (register == DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA.id) {
      meshMessage.write(data, 0, data.length);
      if (data.length == CHUNK) {
        return Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE;
      }
      registers.put(register, meshMessage.toByteArray());
      meshMessage.reset();
    } else if (register == DevicePropertyIds.FIRMWARE_IMAGE_SIZE.id) {
      image.reset();
      imageSize = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
    } else if (register == DevicePropertyIds.FIRMWARE_IMAGE_DATA.id) {
      image.write(data, 0, data.length);
      if (image.size() == imageSize) {
        installedImage = image.toByteArray();
        registers.put(DevicePropertyIds.APPLICATION_VERSION.id, Arrays.copyOf(installedImage, 3));
      }
    } else {
      registers.put(register, data);
    }
    return Packet.StatusType.NO_ERRORS;
  }

  private static byte[] concat(byte[] first, byte[] second) {
    byte[] joined = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, joined, first.length, second.length);
    return joined;
  }
}
