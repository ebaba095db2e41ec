/*
 * Maps a numeric GATT status reported by the platform onto a named failure reason, with UNKNOWN
 * standing for every status that no constant lists.
 */
package com.estimote.coresdk.connection.gatt;

/**
 * Why a GATT operation or connection failed, from the status the platform reported. Each constant
 * stands for the {@code android.bluetooth.BluetoothGatt.GATT_*} code of the same name (given in
 * brackets, as some codes are missing from older platforms); {@link #UNKNOWN} stands for any other
 * status, for example a link-layer reason for a lost connection.
 */
public enum GattError {
  READ_NOT_PERMITTED(2),
  WRITE_NOT_PERMITTED(3),
  INSUFFICIENT_AUTHENTICATION(5),
  REQUEST_NOT_SUPPORTED(6),
  INVALID_OFFSET(7),
  INSUFFICIENT_AUTHORIZATION(8),
  INVALID_ATTRIBUTE_LENGTH(13),
  INSUFFICIENT_ENCRYPTION(15),
  CONNECTION_CONGESTED(143),
  CONNECTION_TIMEOUT(147),
  FAILURE(257),
  UNKNOWN(-1);

  public final int status;

  GattError(int status) {
    this.status = status;
  }

  /**
   * @return the constant whose code is {@code status}, or {@link #UNKNOWN}
   */
  public static GattError fromStatus(int status) {
    // Searches values() in order; a status that no constant holds, such as 0, ends at UNKNOWN.
    // Since UNKNOWN's own code is -1, fromStatus(-1) also returns UNKNOWN, found by the loop.
    for (GattError error : values()) {
      if (error.status == status) {
        return error;
      }
    }
    return UNKNOWN;
  }
}
