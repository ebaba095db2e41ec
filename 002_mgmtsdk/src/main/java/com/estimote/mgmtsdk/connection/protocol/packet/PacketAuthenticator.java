/*
 * Runs a two-way challenge handshake between a connected device and the cloud as one chain of
 * asynchronous steps, each started only from the previous step's success callback. The device's
 * challenge goes to the cloud, and the cloud's answer goes back to the device. The device's auth
 * level is then checked, a cloud challenge is written to the device, and the device's answer is
 * verified by the cloud. Any failing step ends the chain by passing its error to the caller's
 * AuthCallback, and onSuccess is reached only after the cloud accepts the device's answer.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.ChallengeResponse;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;
import okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;

import java.util.Set;

public class PacketAuthenticator implements DeviceAuthenticator {

  /**
   * Identifies the device to the cloud in both the exchange and the verification call.
   */
  private DeviceId deviceId;
  private InternalEstimoteCloud cloud;

  public PacketAuthenticator(DeviceId deviceId) {
    this.deviceId = deviceId;
    cloud = InternalEstimoteCloud.getInstance();
  }

  /**
   * Step one writes the single byte 0xFF to the auth-level request register; the local challenge
   * is read only after the device acknowledges that write.
   */
  @Override public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
    connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_AUTH_LEVEL_REQUEST, new byte[]{(byte)-1}, new Protocol.WriteCallback() {
      @Override
      public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        getLocalChallenge(connection, callback);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Step two reads the device's challenge bytes and hands them on unchanged.
   */
  private void getLocalChallenge(final DeviceConnectionInternal connection, final AuthCallback callback) {
      connection.readProperty(DevicePropertyIds.REMOTE_GETS_LOCAL_CHALLENGE, new Protocol.ReadCallback() {
          @Override public void onSuccess(byte[] data) {
              exchangeChallengeWithCloud(connection, data, callback);
          }

          @Override public void onFailure(DeviceConnectionException exception) {
              callback.onFailure(exception);
          }
      });
  }

    private void exchangeChallengeWithCloud(final DeviceConnectionInternal connection, byte[] challengeData, final AuthCallback callback) {
        // The challenge is sent as a hex string via okio, e.g. bytes {0x1A, 0x2B} become "1a2b".
        cloud.exchangeChallenges(deviceId, ByteString.of(challengeData).hex(), new CloudCallback<ChallengeResponse>() {
            @Override public void success(ChallengeResponse response) {
                sendChallengeResponseToDevice(connection, response, callback);
            }

            @Override public void failure(EstimoteCloudException serverException) {
                L.e("Cloud auth: could not obtain auth challenge response from Cloud", serverException);
                callback.onFailure(new DeviceConnectionException(serverException));
            }
        });
    }

    /**
     * The cloud's hex answer is decoded back to bytes before writing; the auth level is checked
     * only after the device acknowledges the write.
     */
    private void sendChallengeResponseToDevice(final DeviceConnectionInternal connection, final ChallengeResponse beaconAuthorization, final AuthCallback callback) {
        connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE, ByteString.decodeHex(beaconAuthorization.challengeResponse).toByteArray(), new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
                checkAuthLevel(connection, beaconAuthorization, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Reads the device's answer to the cloud challenge, which checkAuthLevel wrote just before.
     */
    private void getRemoteChallengeResponseFromDevice(final DeviceConnectionInternal connection, final AuthCallback callback) {

        connection.readProperty(DevicePropertyIds.REMOTE_GETS_REM_CHALLENGE_RESPONSE, new Protocol.ReadCallback() {

            @Override public void onSuccess(byte[] data) {
                sendChallengeResponseToCloud(connection, data, callback);
            }

            @Override public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /**
     * Last step: the device's answer goes to the cloud as hex, and only the cloud's success
     * completes authentication.
     */
    private void sendChallengeResponseToCloud(DeviceConnectionInternal connection, byte[] data, final AuthCallback callback) {
        cloud.verifyChallengeResponse(deviceId, ByteString.of(data).hex(), new CloudCallback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess();
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                callback.onFailure(new DeviceConnectionException(serverException));
            }
        });
    }

    /**
     * The device must report an auth level whose first byte is 0xFF (read as -1); a null or empty
     * reply, or any other value, fails with "Cloud challenge is invalid" and the cloud is not
     * contacted again.
     */
    private void checkAuthLevel(final DeviceConnectionInternal connection, final ChallengeResponse beaconAuthorization, final AuthCallback callback) {
        connection.readProperty(DevicePropertyIds.REMOTE_CHECKS_CURRENT_AUTH_LEVEL, new Protocol.ReadCallback() {
            @Override public void onSuccess(byte[] data) {
                boolean success = data != null && data.length > 0 && data[0] == -1;
                if (success) {
                    // The cloudChallenge string from the same cloud response is decoded and
                    // written, and the device's answer is read only after this write is
                    // acknowledged.
                    connection.writeProperty(DevicePropertyIds.REMOTE_SENDS_REM_CHALLENGE, ByteString.decodeHex(beaconAuthorization.cloudChallenge).toByteArray(), new Protocol.WriteCallback() {
                        @Override
                        public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
                            getRemoteChallengeResponseFromDevice(connection, callback);
                        }

                        @Override
                        public void onFailure(DeviceConnectionException exception) {
                            callback.onFailure(exception);
                        }
                    });
                } else {
                    callback.onFailure(new DeviceConnectionException("Cloud challenge is invalid"));
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }
}
