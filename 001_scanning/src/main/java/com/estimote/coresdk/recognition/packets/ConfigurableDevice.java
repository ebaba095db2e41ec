/*
 * Holds what one advertisement shows about a configurable device (id, address, kind, signal,
 * firmware versions and two flags) in final fields, with the device id alone as its identity.
 */
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

/**
 * A device found nearby that can be connected to and configured, as one advertisement of it
 * describes it. {@code type} is null when the advertisement names no known kind;
 * {@code timestamp} is when it was received. Two instances are equal when their device ids are,
 * whatever the signal and time, so a device found again is the same key.
 */
public class ConfigurableDevice {

  public final DeviceId deviceId;
  public final MacAddress macAddress;
  public final DeviceType type;
  public final Date timestamp;
  public final int rssi;
  public final String appVersion;
  public final String bootloaderVersion;
  public final boolean isShaken;
  public final boolean isClose;

  public ConfigurableDevice(DeviceId deviceId, MacAddress macAddress, DeviceType type,
                            Date timestamp, int rssi, String appVersion, String bootloaderVersion,
                            boolean isShaken, boolean isClose) {
    this.deviceId = deviceId;
    this.macAddress = macAddress;
    this.type = type;
    this.timestamp = timestamp;
    this.rssi = rssi;
    this.appVersion = appVersion;
    this.bootloaderVersion = bootloaderVersion;
    this.isShaken = isShaken;
    this.isClose = isClose;
  }

  @Override
  public boolean equals(Object o) {
    // Only deviceId is compared, so two sightings of one device with different rssi, timestamp or
    // flags are equal. A null deviceId on this side throws NullPointerException, because the
    // constructor accepts null.
    return o instanceof ConfigurableDevice && deviceId.equals(((ConfigurableDevice) o).deviceId);
  }

  @Override
  public int hashCode() {
    // Uses deviceId only, matching equals, so hash-based sets and maps hold one entry per device
    // id.
    return deviceId.hashCode();
  }

  @Override
  public String toString() {
    // timestamp is the only field not printed.
    return "ConfigurableDevice{" + deviceId + ", " + type + ", mac " + macAddress + ", rssi "
        + rssi + ", app " + appVersion + ", bootloader " + bootloaderVersion + ", shaken "
        + isShaken + ", close " + isClose + "}";
  }
}
