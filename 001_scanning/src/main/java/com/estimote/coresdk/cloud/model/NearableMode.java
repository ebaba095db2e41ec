/*
 * Ties each broadcasting mode to its register id.
 */
package com.estimote.coresdk.cloud.model;

/**
 * What a nearable broadcasts. {@code id} is the value of the device's mode register, which
 * {@link #toByteArray()} gives as its single byte.
 */
public enum NearableMode {
  NEARABLE(0),
  IBEACON(1),
  EDDYSTONE_URL(2);

  public final int id;

  NearableMode(int id) {
    this.id = id;
  }

  public byte[] toByteArray() {
    // The cast keeps the low 8 bits, so EDDYSTONE_URL gives the one-byte array containing 2.
    return new byte[]{(byte) id};
  }
}
