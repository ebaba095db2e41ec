/*
 * Stands in for a nearable that an app connects to over GATT and that speaks the nearables
 * protocol (the register requests of NearablesProtocol, the AuthMath handshake of
 * NearablesAuthenticator), on Robolectric's Bluetooth shadows. Test code only.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.standin.device.StandInGattDevice;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * One nearable (firmware 1.3.0, which its APP_SOFTWARE_VERSION register holds). It offers the
 * nearable service (one characteristic for register requests, answered by indication), listed
 * before the authentication service (seed and vector characteristics).
 *
 * <p>Handshake ({@link AuthMath}): a seed written to the seed characteristic (its bytes 0-3 the
 * phone's {@code a}, little-endian) leaves in that characteristic the device's answer, a random
 * {@code b} as 4 bytes little-endian; the connection is authenticated when the vector written next
 * equals {@code AuthMath.secondStepSecret(a, b, address, AuthMath.FIXED_KEY)}, the address being
 * the device id's bytes reversed, as NearablesAuthenticator takes it.
 *
 * <p>Registers live in {@link #registers}. A request is an opcode (0x00 write, 0x80 read), the
 * register id (2 bytes, little-endian), its length byte and, for a write, that many bytes. A read
 * answers 0x80 and the value; a write stores the bytes and answers 0x00. An error answers one
 * byte: 0x01 until the connection is authenticated, 0x02 for a register this nearable does not
 * hold (or an id it does not know). Answers are indicated only while the app has enabled the
 * characteristic's indications.
 */
public class StandInNearable extends StandInGattDevice {

  private static final UUID SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
  private static final UUID REQUEST_CHAR = UUID.fromString("B9405001-F5F8-466E-AFF9-25556B57FE6D");
  private static final byte WRITE = 0x00;
  private static final byte READ = (byte) 0x80;
  private static final byte NOT_AUTHENTICATED = 0x01;
  private static final byte NO_SUCH_REGISTER = 0x02;

  public final Map<NearableProperty, byte[]> registers = new EnumMap<>(NearableProperty.class);

  // Robolectric's shadow keeps the services in a HashSet: these hash codes make it list the
  // nearable service first.
  private final BluetoothGattService authService =
      new BluetoothGattService(EstimoteUuid.AUTH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY) {
        @Override public int hashCode() {
          return 1;
        }
      };
  private final BluetoothGattService service =
      new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY) {
        @Override public int hashCode() {
          return 0;
        }
      };
  private final BluetoothGattCharacteristic seedChar = new BluetoothGattCharacteristic(
      EstimoteUuid.AUTH_SEED_CHAR,
      BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
      BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
  private final BluetoothGattCharacteristic vectorChar = new BluetoothGattCharacteristic(
      EstimoteUuid.AUTH_VECTOR_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE,
      BluetoothGattCharacteristic.PERMISSION_WRITE);
  private long a;
  private long b;
  private boolean authenticated;

  public StandInNearable(String deviceIdHex, String macAddress) {
    super(deviceIdHex, DeviceType.NEARABLE, macAddress, "1.3.0", "1.0.0", REQUEST_CHAR,
        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    registers.put(NearableProperty.APP_SOFTWARE_VERSION, new byte[]{1, 3, 0});
    authService.addCharacteristic(seedChar);
    authService.addCharacteristic(vectorChar);
    service.addCharacteristic(answers);
  }

  @Override protected void connecting(ShadowBluetoothGatt gatt) {
    authenticated = false;
    gatt.addDiscoverableService(authService);
    gatt.addDiscoverableService(service);
  }

  @Override protected void written(BluetoothGatt gatt, BluetoothGattCallback app,
      BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue();
    if (characteristic == seedChar) {
      a = littleEndian(value).getInt() & 0xFFFFFFFFL;
      b = AuthMath.randomUnsignedInt();
      seedChar.setValue(littleEndian(new byte[4]).putInt((int) b).array());
    } else if (characteristic == vectorChar) {
      byte[] address = deviceId.toBytes();
      NearablesAuthenticator.reverseBytes(address);
      authenticated = Arrays.equals(value, AuthMath.secondStepSecret(a, b,
          MacAddress.fromBytes(address), AuthMath.FIXED_KEY));
    } else if (characteristic == answers) {
      answer(gatt, app, reply(value));
    }
  }

  private byte[] reply(byte[] request) {
    ByteBuffer header = littleEndian(request);
    byte opcode = header.get();
    NearableProperty property = property(header.getShort());
    int length = header.get() & 0xFF;
    if (!authenticated) {
      return new byte[]{NOT_AUTHENTICATED};
    } else if (opcode == WRITE && property != null) {
      registers.put(property, Arrays.copyOfRange(request, 4, 4 + length));
      return new byte[]{WRITE};
    } else if (opcode == READ && registers.get(property) != null) {
      byte[] value = registers.get(property);
      byte[] answer = new byte[value.length + 1];
      answer[0] = READ;
      System.arraycopy(value, 0, answer, 1, value.length);
      return answer;
    }
    return new byte[]{NO_SUCH_REGISTER};
  }

  private static NearableProperty property(short id) {
    for (NearableProperty property : NearableProperty.values()) {
      if (property.id == id && property.length > 0) {
        return property;
      }
    }
    return null;
  }

  private static ByteBuffer littleEndian(byte[] bytes) {
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }
}
