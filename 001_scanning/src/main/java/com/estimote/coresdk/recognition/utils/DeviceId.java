/*
 * Wraps an id's bytes in a value that copies them on the way in and out, so a caller can't change
 * an id after it is made; Hex converts the bytes to and from text.
 */
package com.estimote.coresdk.recognition.utils;

import java.util.Arrays;

/**
 * Identifier of a device as the cloud knows it: a byte string of any length, written as lowercase
 * hex (two characters a byte, no separators). Immutable; equal when the bytes are equal.
 */
public final class DeviceId {

  private final byte[] bytes;

  private DeviceId(byte[] bytes) {
    this.bytes = bytes;
  }

  /** Parses hex in either case; throws IllegalArgumentException for anything else. */
  public static DeviceId fromString(String hex) {
    // Hex.decode returns a new array, so no copy is needed here.
    return new DeviceId(Hex.decode(hex));
  }

  public static DeviceId fromBytes(byte[] bytes) {
    // Cloned so that later writes to the caller's array can't change this id, or its hash code
    // while it sits in a set.
    return new DeviceId(bytes.clone());
  }

  /** A fresh copy on each call; changing it leaves the id as it is. */
  public byte[] toBytes() {
    return bytes.clone();
  }

  public String toHexString() {
    return Hex.encode(bytes);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) o).bytes);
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
