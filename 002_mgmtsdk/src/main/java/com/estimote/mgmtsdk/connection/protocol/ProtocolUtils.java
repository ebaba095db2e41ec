/*
 * Static helpers only; no instances.
 */
package com.estimote.mgmtsdk.connection.protocol;

/**
 * Helpers shared by the protocols.
 */
public class ProtocolUtils {

  private ProtocolUtils() {
  }

  /**
   * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR.
   * For the ASCII bytes "123456789" it gives 0x29B1.
   */
  public static short calculateCrc16(byte[] data) {
    int crc = 0xFFFF;
    for (byte b : data) {
      // Masking with 0xFF keeps negative bytes from sign-extending.
      crc ^= (b & 0xFF) << 8;
      for (int bit = 0; bit < 8; bit++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    // The cast drops the bits above 16, so results from 0x8000 up come out as negative shorts.
    return (short) crc;
  }
}
