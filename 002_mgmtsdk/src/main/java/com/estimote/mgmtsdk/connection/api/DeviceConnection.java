/*
 * Gives access to one device through the connection held by a DeviceSettingBuilder, which can be
 * attached or detached. Most operations check that it is attached and quietly do nothing
 * otherwise; readProperty, writeProperty and getDevice call get without that check. The
 * asynchronous operations route the caller's callback through a fresh CallbackHandlerImpl and
 * return it, so the caller can silence later events. After destroy detaches the connection,
 * connect, reconnect, close and the callback operations do nothing and isConnected returns false.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.management_sdk_mocks.ManagementSDKDeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.CallbackHandler;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SettingsEditor;
import com.estimote.mgmtsdk.feature.settings.api.Settings;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

public class DeviceConnection {

  /**
   * Built from the same builder as this connection, so settings read and write through the same
   * device link.
   */
  public final Settings settings;

  private DeviceSettingBuilder builder;

  public DeviceConnection(DeviceSettingBuilder builder) {
    this.builder = builder;
    settings = new Settings(builder);
  }

  /**
   * Lets connect with device.
   * If already connected reuse connection and notify via callback
   */
  public void connect(DeviceConnectionCallback srcCallback) {
    // When detached, nothing happens and srcCallback is never called back.
    if (builder.connection.isAttached()) {
      DeviceConnectionCallback callback = new ManagementSDKDeviceConnectionCallback(this, srcCallback);
      if (builder.connection.get().isConnected()) {
        // Already connected: the new callback is installed and onConnected is fired right away
        // through the object setDeviceConnectionCallback returns, without opening a second link.
        builder.connection.setDeviceConnectionCallback(callback).onConnected();
      } else {
        // The callback is installed before connect so that the outcome of this attempt reaches it.
        builder.connection.setDeviceConnectionCallback(callback);
        builder.connection.get().connect();
      }
    }
  }

  /**
   * No attached check here, unlike connect.
   */
  public void readProperty(PropertyId property, Protocol.ReadCallback callback) {
    builder.connection.get().readProperty(property, callback);
  }

  public void writeProperty(PropertyId property, byte[] data, Protocol.WriteCallback callback) {
    builder.connection.get().writeProperty(property, data, callback);
  }

  /**
   * To get access to settings editor
   *
   * @return reference to SettingsEditor
   */
  public SettingsEditor edit() {
    return builder.getEditor();
  }

  /**
   * To get access to connected device
   *
   * @return instance of device
   */
  public ConfigurableDevice getDevice() {
    return builder.connection.get().getDevice();
  }

  /**
   * To check connection status
   *
   * @return true if connected, false if not
   */
  public boolean isConnected() {
    // A detached connection counts as not connected rather than being asked.
    return builder.connection.isAttached()
        ? builder.connection.get().isConnected()
        : false;
  }

  /**
   * User reconnect
   */
  public void reconnect() {
    if (builder.connection.isAttached()) builder.connection.get().connect();
  }

  /**
   * To offer the possibility to destroy DeviceConnection
   */
  public void destroy() {
    // Detaches the connection; unlike close, later connect or reconnect calls do nothing
    // afterwards.
    if (builder.connection.isAttached())
      builder.connection.detach();
  }

  /**
   * If for some reason there is need to close connection like disconnecting
   */
  public void close() {
    // Closes the link but keeps it attached, so reconnect can open it again.
    if (builder.connection.isAttached())
      builder.connection.get().close();
  }

  public CallbackHandler readRssi(SettingCallback<Integer> callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      // The caller's callback is wrapped twice: first by the handler, then by
      // builder.connection.wrap, so the handler's drop check sits innermost, right before the
      // caller.
      builder.connection.get().readRssi(builder.connection.wrap(handler.wrap(callback)));
    }
    // The handler is returned even when detached; in that case its callback simply never fires.
    return handler;
  }

  public CallbackHandler updateDevice(FirmwareUpdateCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      builder.connection.get().updateDevice(handler.wrap(callback));
    }
    return handler;
  }

  public CallbackHandler checkForFirmwareUpdate(CheckFirmwareCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      builder.connection.get().checkForFirmwareUpdate(handler.wrap(callback));
    }
    return handler;
  }

  /**
   * Performs syncing mechanism which syncs setting with device
   */
  public CallbackHandler syncSettings(SyncSettingsCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      builder.connection.get().syncSettings(handler.wrap(callback));
    }
    return handler;
  }

  public interface FirmwareUpdateCallback {
    public void onSuccess();

    public void onProgress(float value, String deviceName);

    public void onFailure(DeviceConnectionException e);
  }

  public interface CheckFirmwareCallback {
    public void onDeviceUpToDate(DeviceFirmware currentFirmware);

    public void onDeviceNeedsUpdate(DeviceFirmware firmwareToInstall);

    public void onError(DeviceConnectionException exception);
  }

  public interface SyncSettingsCallback {
    void onSuccess();

    void onError(DeviceConnectionException exception);
  }
}
