/*
 * BeaconManager's DiscoveryListener calls parse for every scan result. The exact length check runs
 * before any byte is indexed, so offsets 1 to 24 are always in range. Bytes are masked with 0xFF
 * so that values above 127 read as unsigned.
 */
package com.estimote.coresdk.service;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.util.Arrays;
import java.util.Date;

/**
 * Reads a configurable device's advertisement. It is manufacturer specific data (AD type 0xFF)
 * under company id {@link #COMPANY_ID} whose 25 bytes after the company id are:
 * <pre>
 *   [0]       0x01: this kind of advertisement
 *   [1..16]   the device id, 16 bytes, as the cloud knows it
 *   [17]      the type: 0 LOCATION_BEACON, 1 PROXIMITY_BEACON, 2 NEARABLE, 3 MIRROR (else none)
 *   [18..20]  the app version: major, minor, patch, unsigned, read as "major.minor.patch"
 *   [21..23]  the bootloader version, likewise
 *   [24]      flags: bit 0 shaken, bit 1 close
 * </pre>
 * A device advertises that one structure alone: 29 bytes (length 28, 0xFF, 0xFF 0xFF, then the
 * 25 above), within the 31 of an advertisement. The MAC address and RSSI come from the scan, the
 * time from the receiver's clock. Any other advertisement is not a configurable device's.
 */
final class ConfigurableDeviceParser {

  /**
   * The same id is used in BeaconManager's scan filter, so only these advertisements reach parse.
   */
  static final int COMPANY_ID = 0xFFFF;
  private static final int FRAME_TYPE = 0x01;
  /**
   * Counts only the bytes after the company id, which is what getManufacturerSpecificData returns.
   */
  private static final int LENGTH = 25;

  private ConfigurableDeviceParser() {
  }

  /**
   * @param macAddress the address as the platform writes it, "AA:BB:CC:DD:EE:FF"
   * @return the device, or null when the advertisement is not a configurable device's
   */
  static ConfigurableDevice parse(String macAddress, int rssi, ScanRecord scanRecord,
      Date timestamp) {
    // A missing scan record, or one with no data under COMPANY_ID, both lead to a null result.
    byte[] data = scanRecord == null ? null : scanRecord.getManufacturerSpecificData(COMPANY_ID);
    if (data == null || data.length != LENGTH || data[0] != FRAME_TYPE) {
      return null;
    }
    // A type byte at or beyond DeviceType.values().length gives a null type instead of an index
    // error.
    int type = data[17] & 0xFF;
    // copyOfRange excludes its end index, so 1 to 17 yields exactly 16 bytes. Flag masks 1 and 2
    // test bits 0 and 1 on their own.
    return new ConfigurableDevice(DeviceId.fromBytes(Arrays.copyOfRange(data, 1, 17)),
        MacAddress.fromString(macAddress),
        type < DeviceType.values().length ? DeviceType.values()[type] : null, timestamp, rssi,
        version(data, 18), version(data, 21), (data[24] & 1) != 0, (data[24] & 2) != 0);
  }

  /**
   * For example, bytes 1, 2 and 0xC8 give "1.2.200"; without the mask, the last byte would print
   * as -56.
   */
  private static String version(byte[] data, int offset) {
    return (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "."
        + (data[offset + 2] & 0xFF);
  }
}
