/*
 * Holds a Bluetooth address as bytes, built either from raw bytes or from text with or without
 * colons, and compared by content so that it can serve as a map key.
 */
package com.estimote.coresdk.recognition.utils;

import java.util.Arrays;

/**
 * A device's Bluetooth address as raw bytes, written as lowercase hex without separators.
 * Immutable; equal when the bytes are equal.
 */
public final class MacAddress {

  private final byte[] bytes;

  private MacAddress(byte[] bytes) {
    this.bytes = bytes;
  }

  public static MacAddress fromBytes(byte[] bytes) {
    return new MacAddress(bytes.clone());
  }

  /**
   * Parses the address as the platform writes it ("AA:BB:CC:DD:EE:FF"), or hex without
   * separators, in either case.
   */
  public static MacAddress fromString(String address) {
    // Colons are removed before decoding, so "AA:BB:CC:DD:EE:FF" and "aabbccddeeff" give equal
    // addresses. The byte count is not checked, so any even number of hex digits is accepted.
    return new MacAddress(Hex.decode(address.replace(":", "")));
  }

  public String toHexString() {
    return Hex.encode(bytes);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MacAddress && Arrays.equals(bytes, ((MacAddress) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
