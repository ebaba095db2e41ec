/*
 * Device-connection error carrying the packet-level failure and its register, e.g.
 * INVALID_CHECKSUM on register 0x0103 gives the message "Packet status: INVALID_CHECKSUM register
 * 103".
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class PacketException extends DeviceConnectionException {

  private PacketError error;
  private Short registerId;

  public PacketException(PacketError error, Short registerId) {
    super(String.format("Packet status: %s register %x", error.name(), registerId));
    this.error = error;
    this.registerId = registerId;
  }

  public PacketError getError() {
    return error;
  }

  public Short getRegisterId() {
    return registerId;
  }
}
