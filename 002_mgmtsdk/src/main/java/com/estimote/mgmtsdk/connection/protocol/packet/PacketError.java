package com.estimote.mgmtsdk.connection.protocol.packet;

/**
 * Faults in a received frame chain, found by the SDK rather than reported by the device.
 */
public enum PacketError {
  /** The frames of one reply name different registers. */
  INCONSICTENT_REGISTER,
  /** The CRC at the end of the last frame does not match the joined body. */
  INVALID_CHECKSUM
}
