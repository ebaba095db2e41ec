package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * PLACEHOLDER with the members the tree calls, so that the settings framework compiles; the real
 * class replaces it.
 */
public class DeviceConnectionInternal {

  public void connect() {
    throw new UnsupportedOperationException();
  }

  public boolean isConnected() {
    throw new UnsupportedOperationException();
  }

  public void close() {
    throw new UnsupportedOperationException();
  }

  public ConfigurableDevice getDevice() {
    throw new UnsupportedOperationException();
  }

  public void readProperty(PropertyId<?> property, Protocol.ReadCallback callback) {
    throw new UnsupportedOperationException();
  }

  public void writeProperty(PropertyId<?> property, byte[] data, Protocol.WriteCallback callback) {
    throw new UnsupportedOperationException();
  }

  public void readRssi(SettingCallback<Integer> callback) {
    throw new UnsupportedOperationException();
  }

  public void updateDevice(DeviceConnection.FirmwareUpdateCallback callback) {
    throw new UnsupportedOperationException();
  }

  public void checkForFirmwareUpdate(DeviceConnection.CheckFirmwareCallback callback) {
    throw new UnsupportedOperationException();
  }

  public void syncSettings(DeviceConnection.SyncSettingsCallback callback) {
    throw new UnsupportedOperationException();
  }

  public boolean isSettingAvailable(SettingId<?> settingId) {
    throw new UnsupportedOperationException();
  }

  /**
   * The descriptor of the setting in the list of the protocol in use, or null when it has none.
   */
  public <T> PropertyDescriptor<T> getDescriptor(SettingId<T> settingId) {
    throw new UnsupportedOperationException();
  }

  public CloudSyncEngine getCloudSyncEngine() {
    throw new UnsupportedOperationException();
  }
}
