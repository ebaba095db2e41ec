/*
 * Groups one connection's settings by area. The constructor hands the same DeviceSettingBuilder to
 * every group, so all of them read and write through one connection link.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.MeshSettings;
import com.estimote.mgmtsdk.feature.settings.StorageManager;

/**
 * The settings of one device connection, in groups.
 */
public class Settings {

  /**
   * Facts about the device, most of them kept in Estimote Cloud.
   */
  public final DeviceInfo deviceInfo;

  /**
   * The device's GPIO pins.
   */
  public final Gpio gpio;

  /**
   * A nearable's broadcasting.
   */
  public final Nearable nearable;

  /**
   * The string map kept on the device.
   */
  public final StorageManager storage;

  public final MeshSettings meshSettings;

  public Settings(DeviceSettingBuilder builder) {
    deviceInfo = new DeviceInfo(builder);
    gpio = new Gpio(builder);
    nearable = new Nearable(builder);
    // Unlike the other groups, this one comes from the builder, which makes a new
    // StorageManagerImpl on each call.
    storage = builder.getStorageManager();
    meshSettings = new MeshSettings(builder);
  }
}
