/*
 * Runs a two-step challenge exchange with a nearable over the connection. authenticate writes a
 * value derived from a random number, aAuth, to AUTH_SEED. After 500 ms the device's reply is read
 * from AUTH_SEED and parsed into bAuth. Both numbers, the device's MAC address and the key then
 * produce the second-step value written to AUTH_VECTOR, and success is reported 500 ms after that
 * write. Each step starts only from the previous step's success callback, and any read or write
 * failure ends the chain through callback.onFailure.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

public class NearablesAuthenticator implements DeviceAuthenticator {
  /**
   * Shared between the steps: aAuth is set in authenticate and used again in onSeedResponse, so
   * authenticate calls on one instance must not overlap.
   */
  private long aAuth;
  private long bAuth;
  private byte[] key;

  private DeviceId deviceId;
  private Handler handler;

  public NearablesAuthenticator(Context applicationContext, DeviceId deviceId) {
    this.deviceId = deviceId;
    // Delays are posted on the main looper, so the delayed read and the final success callback run
    // on the main thread.
    this.handler = new Handler(applicationContext.getMainLooper());
    this.key = AuthMath.FIXED_KEY;
  }

  @Override
  public void authenticate(final DeviceConnectionInternal connection,
                           final AuthCallback callback) {

    aAuth = AuthMath.randomUnsignedInt();

    // The first-step value is converted to a 20-byte array before it is written.
    final byte[] firstStepData =
        ByteUtils.toByteArray(
            AuthMath.firstStepSecret(aAuth),
            20);

    connection.writeProperty(new PropertyId<>(NearableProperty.AUTH_SEED),
        firstStepData, new Protocol.WriteCallback() {
          @Override
          public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
            onSeedWriteComplete(connection, callback);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onFailure(exception);
          }
        });
  }

  private void onSeedWriteComplete(final DeviceConnectionInternal connection,
                                   final AuthCallback callback) {
    // read the device's response after a short delay
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {

        connection.readProperty(new PropertyId<>(NearableProperty.AUTH_SEED), new Protocol.ReadCallback() {
          @Override
          public void onSuccess(byte[] data) {
            onSeedResponse(data, connection, callback);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onFailure(exception);
          }
        });
      }
    }, 500);
  }

  private void onSeedResponse(byte[] data, final DeviceConnectionInternal connection,
                              final AuthCallback callback) {
    // Only the first four bytes of the reply are used.
    bAuth = getUnsignedInt32(data);
    final byte[] secondStepData =
        AuthMath.secondStepSecret(aAuth, bAuth,
            MacAddress.fromBytes(reverseBytes(deviceId.toBytes())),
            key);

    connection.writeProperty(new PropertyId<>(NearableProperty.AUTH_VECTOR), secondStepData,
        new Protocol.WriteCallback() {
          @Override
          public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
            // report success after a short delay
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            }, 500);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onFailure(exception);
          }
        });
  }

  /**
   * Reverses the array in place and returns that same array, swapping from both ends toward the
   * middle: {1,2,3} becomes {3,2,1}. An empty or one-byte array is left unchanged.
   */
  public static byte[] reverseBytes(byte[] bytes) {
    int end = bytes.length-1;

    for (int i = 0; i < end; i++, end--) {
      byte temp = bytes[i];
      bytes[i] = bytes[end];
      bytes[end] = temp;
    }
    return bytes;
  }

  private static int unsignedByteToInt(byte b) {
    return b & 0xFF;
  }

  /**
   * Reads four bytes as little-endian: {0x01,0x02,0x00,0x00} gives 0x0201, which is 513. The sum
   * is computed as an int, so a top byte of 0x80 or more makes it negative before it is widened to
   * long. The final mask turns {0,0,0,0x80} from -2147483648 back into 2147483648.
   */
  private static long getUnsignedInt32(byte[] bytes) {
    long sum = unsignedByteToInt(bytes[0])
        + (unsignedByteToInt(bytes[1]) << 8)
        + (unsignedByteToInt(bytes[2]) << 16)
        + (unsignedByteToInt(bytes[3]) << 24);
    return sum & 0xFFFFFFFFL;
  }
}
