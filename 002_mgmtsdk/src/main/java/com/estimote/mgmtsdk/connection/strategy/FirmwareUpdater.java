/*
 * Drives a firmware update as a chain of callbacks. check reads the device's version and asks the
 * cloud for the latest firmware. update runs check and, when the device is behind, fetches the
 * image and hands it to write. write calls itself once per chunk and ends in confirm. Besides the
 * connection and the version setting built in the constructor, no state is kept between calls.
 * Each step starts the next from its success callback, and any failure ends the chain at the
 * caller's callback.
 */
package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedDeviceException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Set;

/**
 * Checks the firmware of one connected device against the newest the cloud holds for it
 * ({@link InternalEstimoteCloud#getLatestFirmware}) and installs that one. The device's version
 * is read from it (its APPLICATION_VERSION setting) at each call; a cloud version above it means
 * the device needs the update.
 *
 * <p>The transfer runs over the packet protocol (a nearable fails with
 * {@link UnsupportedDeviceException}): the image as {@link InternalEstimoteCloud#getFirmwareImage}
 * gives it, announced by its length (4 bytes, little-endian) written to
 * {@link DevicePropertyIds#FIRMWARE_IMAGE_SIZE}, which drops any earlier partial image; then the
 * image in order, {@value #CHUNK} bytes a write (the last may be shorter), to
 * {@link DevicePropertyIds#FIRMWARE_IMAGE_DATA}, reporting after each write the fraction sent and
 * the device id as hex. Once the device holds the whole image it installs it and reports the new
 * version in its application version register; the update succeeds when that register then holds
 * the cloud's version. Cloud errors come as {@link DeviceConnectionException#fromCloudException}
 * maps them, device errors as they are.
 */
class FirmwareUpdater {

  /**
   * Bytes per data write: a 300-byte image goes as 128, 128 and 44.
   */
  static final int CHUNK = 128;

  private final DeviceConnectionInternal connection;
  /**
   * Built once over a link of its own to the connection, and read by both check and confirm.
   */
  private final ReadableDeviceSetting<Version> version;

  FirmwareUpdater(DeviceConnectionInternal connection) {
    this.connection = connection;
    version = new DeviceSettingBuilder(new DeviceConnectionInternalLink(connection))
        .newBuilder(SettingId.APPLICATION_VERSION).buildReadOnly();
  }

  /**
   * Delivers exactly one of the three callback methods; if the version can't be read, the cloud is
   * never asked.
   */
  void check(final DeviceConnection.CheckFirmwareCallback callback) {
    version.get(new SettingCallback<Version>() {
      @Override public void onSuccess(final Version current) {
        InternalEstimoteCloud.getInstance().getLatestFirmware(deviceId(), new CloudCallback<DeviceFirmware>() {
          @Override public void success(DeviceFirmware latest) {
            // compareTo above zero means the cloud's version is newer. Equal or older versions
            // both count as up to date, so a device ahead of the cloud is never downgraded.
            if (Version.fromString(latest.version).compareTo(current) > 0) {
              callback.onDeviceNeedsUpdate(latest);
            } else {
              // The up-to-date report carries only the device's own version, not the cloud's
              // record.
              DeviceFirmware running = new DeviceFirmware();
              running.version = current.toString();
              callback.onDeviceUpToDate(running);
            }
          }

          @Override public void failure(EstimoteCloudException e) {
            callback.onError(DeviceConnectionException.fromCloudException(deviceId(), e));
          }
        });
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onError(exception);
      }
    });
  }

  void update(final DeviceConnection.FirmwareUpdateCallback callback) {
    check(new DeviceConnection.CheckFirmwareCallback() {
      @Override public void onDeviceUpToDate(DeviceFirmware currentFirmware) {
        callback.onSuccess();
      }

      @Override public void onDeviceNeedsUpdate(final DeviceFirmware firmwareToInstall) {
        // Checked before the image is fetched, so a nearable never starts a download.
        if (connection.getDevice().type == DeviceType.NEARABLE) {
          callback.onFailure(new UnsupportedDeviceException("Firmware updates run over the packet protocol only"));
          return;
        }
        InternalEstimoteCloud.getInstance().getFirmwareImage(deviceId(), new CloudCallback<byte[]>() {
          @Override public void success(byte[] image) {
            // Example: a 300-byte image is announced as the bytes 2C 01 00 00.
            byte[] size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(image.length).array();
            // Starts the chain with sent at 0, so the size write reports no progress and the first
            // data chunk begins at offset 0.
            write(DevicePropertyIds.FIRMWARE_IMAGE_SIZE, size, image, 0, firmwareToInstall, callback);
          }

          @Override public void failure(EstimoteCloudException e) {
            callback.onFailure(DeviceConnectionException.fromCloudException(deviceId(), e));
          }
        });
      }

      @Override public void onError(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Writes {@code data} to {@code register}, then the rest of the image from {@code sent}, the
   * bytes of it sent once this write is done; then confirms the version.
   */
  private void write(PropertyId<Short> register, byte[] data, final byte[] image, final int sent,
                     final DeviceFirmware target, final DeviceConnection.FirmwareUpdateCallback callback) {
    connection.writeProperty(register, data, new Protocol.WriteCallback() {
      @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        // No report follows the size write; for a 300-byte image the reports are 128/300, 256/300
        // and 1.0.
        if (sent > 0) {
          callback.onProgress(sent / (float) image.length, deviceId().toHexString());
        }
        // An empty image goes straight from the size write to confirm.
        if (sent < image.length) {
          // end is both the end of this slice and the next call's sent, so each byte is written
          // once and in order.
          int end = Math.min(image.length, sent + CHUNK);
          write(DevicePropertyIds.FIRMWARE_IMAGE_DATA, Arrays.copyOfRange(image, sent, end), image, end,
              target, callback);
        } else {
          // Reached only after the write that brings sent up to the image length has succeeded.
          confirm(target, callback);
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  private void confirm(final DeviceFirmware target, final DeviceConnection.FirmwareUpdateCallback callback) {
    version.get(new SettingCallback<Version>() {
      @Override public void onSuccess(Version installed) {
        // Compares with equals, not compareTo, so any version other than the target, newer or
        // older, fails the update.
        if (installed.equals(Version.fromString(target.version))) {
          callback.onSuccess();
        } else {
          callback.onFailure(new DeviceConnectionException(
              "Device reports firmware " + installed + " after the update to " + target.version));
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Read from the connection's device on each call.
   */
  private DeviceId deviceId() {
    return connection.getDevice().deviceId;
  }
}
