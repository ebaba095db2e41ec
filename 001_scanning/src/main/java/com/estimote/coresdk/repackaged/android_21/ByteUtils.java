/*
 * Converts a BigInteger into a byte array of fixed width with the least significant byte first.
 */
package com.estimote.coresdk.repackaged.android_21;

import java.math.BigInteger;

/**
 * Byte helpers.
 */
public final class ByteUtils {

  private ByteUtils() {
  }

  /**
   * The magnitude of {@code value} as exactly {@code length} bytes, least significant first:
   * zero-padded when shorter, its low bytes only when longer.
   */
  public static byte[] toByteArray(BigInteger value, int length) {
    byte[] bigEndian = value.abs().toByteArray();
    byte[] out = new byte[length];
    for (int i = 0; i < length && i < bigEndian.length; i++) {
      // Reverses BigInteger's big-endian bytes. For example, 258 is {1, 2}, so length 4 gives {2,
      // 1, 0, 0}. A leading zero sign byte, as in 255 = {0, -1}, falls off when length is 1.
      out[i] = bigEndian[bigEndian.length - 1 - i];
    }
    return out;
  }
}
