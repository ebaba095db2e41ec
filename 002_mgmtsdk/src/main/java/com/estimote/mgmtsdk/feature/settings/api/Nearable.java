/*
 * Gives typed access to a nearable's broadcasting settings through the shared
 * DeviceSettingBuilder. No accessor adds a handler, validator or the always-available flag. Each
 * value is read and written through its descriptor, and the connection's firmware check decides
 * per setting whether the device supports it.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.UUID;

/**
 * The broadcasting settings of a nearable, read and written on the device (firmware 1.0 and
 * later; conditional broadcasting from 1.2, the broadcasting scheme and the Eddystone-URL from
 * 1.3.0). Other devices refuse them.
 */
public class Nearable {

  private final DeviceSettingBuilder builder;

  public Nearable(DeviceSettingBuilder builder) {
    this.builder = builder;
  }

  /**
   * MOTION_ONLY or OFF.
   */
  public DeviceSetting<ConditionalBroadcasting> conditionalBroadcasting() {
    // A new setting object is built on every call; nothing is cached between calls.
    return builder.newBuilder(SettingId.CONDITIONAL_BROADCASTING).build();
  }

  public DeviceSetting<NearableMode> broadcastingScheme() {
    return builder.newBuilder(SettingId.NEARABLE_BROADCASTING_SCHEME).build();
  }

  /**
   * In milliseconds.
   */
  public DeviceSetting<Integer> advertisingInterval() {
    return builder.newBuilder(SettingId.NEARABLE_INTERVAL).build();
  }

  /**
   * In dBm.
   */
  public DeviceSetting<Integer> transmitPower() {
    return builder.newBuilder(SettingId.NEARABLE_TX_POWER).build();
  }

  public DeviceSetting<String> eddystoneUrl() {
    // A plain String here; any byte encoding of the URL happens in the descriptor's converter.
    return builder.newBuilder(SettingId.NEARABLE_EDDYSTONE_URL).build();
  }

  public DeviceSetting<UUID> uuid() {
    return builder.newBuilder(SettingId.NEARABLE_UUID).build();
  }

  public DeviceSetting<Integer> major() {
    return builder.newBuilder(SettingId.NEARABLE_MAJOR).build();
  }

  public DeviceSetting<Integer> minor() {
    return builder.newBuilder(SettingId.NEARABLE_MINOR).build();
  }
}
