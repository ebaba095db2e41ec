/*
 * Wraps the single version string that getLatestFirmware parses from the cloud's answer.
 */
package com.estimote.coresdk.cloud.model;

/**
 * A firmware version for a device: the one it runs, or the newest the cloud holds for it.
 */
public class DeviceFirmware {
  public String version;
}
