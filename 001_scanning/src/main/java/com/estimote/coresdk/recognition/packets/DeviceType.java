/*
 * Lists the kinds of configurable device; ConfigurableDevice.type holds one of them or null.
 */
package com.estimote.coresdk.recognition.packets;

/**
 * Kind of a configurable device. Nearables speak the nearables protocol, the others the packet
 * protocol.
 */
public enum DeviceType {
  LOCATION_BEACON,
  PROXIMITY_BEACON,
  NEARABLE,
  MIRROR
}
