/*
 * Turns raw advertisement bytes into a lookup of manufacturer data by company id. The work is done
 * once in parseFromBytes; both scanner adapters parse every result this way, and FilterList then
 * queries the result.
 */
package com.estimote.coresdk.repackaged.android_21;

import android.util.SparseArray;

/**
 * One received advertisement, parsed from its raw bytes on every API level (the platform's own
 * class exists only from API 21 and cannot be built from bytes).
 *
 * The bytes are a run of structures, each one length byte, then that many bytes: a type byte and
 * its data. A length of 0 ends the run (the old API pads the bytes with zeros). Manufacturer
 * specific data (type 0xFF) starts with the company id, two bytes little-endian.
 */
public final class ScanRecord {

  private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

  private final byte[] bytes;
  /**
   * Keyed by company id; when an id repeats, only the data of the last structure is kept, because
   * put replaces the earlier entry.
   */
  private final SparseArray<byte[]> manufacturerSpecificData;

  private ScanRecord(byte[] bytes, SparseArray<byte[]> manufacturerSpecificData) {
    this.bytes = bytes;
    this.manufacturerSpecificData = manufacturerSpecificData;
  }

  /**
   * Parses the structures up to the first zero length; a structure running past the end ends the
   * parse, keeping what came before it.
   *
   * @return null for null bytes
   */
  public static ScanRecord parseFromBytes(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    SparseArray<byte[]> manufacturerData = new SparseArray<>();
    int position = 0;
    while (position < bytes.length) {
      int length = bytes[position] & 0xFF;
      // A structure fills indexes position through position + length, so that last index must be
      // below bytes.length. In 31 bytes, length 3 at position 27 ends at 30 and is kept; length 4
      // would overrun and stops the parse.
      if (length == 0 || position + length >= bytes.length) {
        break;
      }
      int type = bytes[position + 1] & 0xFF;
      // A length of at least 3 ensures that the type byte and both company-id bytes are present.
      // Length 3 gives empty data, not null, so the id still counts as present.
      if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
        // Little-endian: bytes 0x34 then 0x12 give company id 0x1234.
        int companyId = (bytes[position + 2] & 0xFF) | ((bytes[position + 3] & 0xFF) << 8);
        byte[] data = new byte[length - 3];
        System.arraycopy(bytes, position + 4, data, 0, data.length);
        manufacturerData.put(companyId, data);
      }
      // Moves past the length byte and the length bytes that follow it, to the next structure.
      position += length + 1;
    }
    return new ScanRecord(bytes, manufacturerData);
  }

  /**
   * @return the data after the company id, or null when the advertisement has none for it
   */
  public byte[] getManufacturerSpecificData(int manufacturerId) {
    return manufacturerSpecificData.get(manufacturerId);
  }

  /**
   * @return the raw advertisement as received
   */
  public byte[] getBytes() {
    return bytes;
  }
}
