/*
 * Makes every per-connection settings object from one DeviceConnectionInternalLink. Callers get a
 * SettingBuilder from newBuilder and may give it a read handler, a write handler, a validator or
 * the always-available flag. They then call build for a setting that can be read and written, or
 * buildReadOnly for one that can only be read. The editor and the storage manager come from the
 * same builder.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * Makes the settings, the editor and the storage manager of one device connection.
 */
public class DeviceSettingBuilder {

  /**
   * Shared by every setting this builder makes, so all of them see the same attach state of one
   * connection.
   */
  public final DeviceConnectionInternalLink connection;

  public DeviceSettingBuilder(DeviceConnectionInternalLink connection) {
    this.connection = connection;
  }

  public SettingsEditor getEditor() {
    // The editor does not use this builder's connection; each setting passed to set carries its
    // own.
    return new SettingsEditor();
  }

  public StorageManager getStorageManager() {
    // A new StorageManagerImpl on every call, given this whole builder rather than just the link.
    return new StorageManagerImpl(this);
  }

  public <T> SettingBuilder<T> newBuilder(SettingId<T> settingId) {
    // Every call starts with no handlers, no validator and the firmware check switched on.
    return new SettingBuilder<>(settingId, connection);
  }

  /**
   * Describes one setting. Without {@link #read} and {@link #write} it is read and written
   * through its descriptor.
   */
  public static class SettingBuilder<T> {
    private final SettingId<T> settingId;
    private final DeviceConnectionInternalLink connection;
    private ReadHandler<T> readHandler;
    private WriteHandler<T> writeHandler;
    private ValueValidator<T> validator;
    private boolean alwaysAvailable;

    private SettingBuilder(SettingId<T> settingId, DeviceConnectionInternalLink connection) {
      this.settingId = settingId;
      this.connection = connection;
    }

    /**
     * Reads through the descriptor, dropping any read handler given before.
     */
    public SettingBuilder<T> defaultRead() {
      readHandler = null;
      return this;
    }

    public SettingBuilder<T> read(ReadHandler<T> readHandler) {
      this.readHandler = readHandler;
      return this;
    }

    public SettingBuilder<T> write(WriteHandler<T> writeHandler) {
      this.writeHandler = writeHandler;
      return this;
    }

    public SettingBuilder<T> customValueValidation(ValueValidator<T> validator) {
      this.validator = validator;
      return this;
    }

    /**
     * Skips the firmware check, for settings that are not kept on the device.
     */
    public SettingBuilder<T> alwaysAvailable() {
      // Nothing on this builder switches the flag back off once it is set.
      alwaysAvailable = true;
      return this;
    }

    public DeviceSetting<T> build() {
      return new DeviceSetting<>(settingId, connection, readHandler, alwaysAvailable, writeHandler, validator);
    }

    public ReadableDeviceSetting<T> buildReadOnly() {
      // Any write handler or validator set on this builder is dropped here and has no effect on
      // the read-only setting.
      return new ReadableDeviceSetting<>(settingId, connection, readHandler, alwaysAvailable);
    }
  }
}
