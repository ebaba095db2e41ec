/*
 * Converts between byte arrays and hex text for DeviceId and MacAddress, which are the only users
 * within this package.
 */
package com.estimote.coresdk.recognition.utils;

import java.util.Locale;

/**
 * Lowercase hex, two characters a byte, no separators; parsing takes either case.
 */
final class Hex {

  private Hex() {
  }

  static String encode(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // The Formatter prints a negative byte as its unsigned value, so (byte) -1 becomes "ff"
      // rather than a sign and eight digits.
      sb.append(String.format(Locale.ROOT, "%02x", b));
    }
    return sb.toString();
  }

  static byte[] decode(String hex) {
    // Every byte needs exactly two characters, so an odd length can't be split into pairs and is
    // rejected before any work is done.
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("Odd-length hex string: " + hex);
    }
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException("Not a hex string: " + hex);
      }
      // Example: for "A5", high is 10 and low is 5; 10 << 4 | 5 = 165, which the cast stores as
      // -91.
      bytes[i] = (byte) (high << 4 | low);
    }
    return bytes;
  }
}
