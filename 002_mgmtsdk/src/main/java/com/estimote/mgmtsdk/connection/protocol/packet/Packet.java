/*
 * Holds the fields of one received frame, as filled by the frame parser and read during
 * reassembly; its enums map the two type bits and the six-bit status field of a frame header.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

public class Packet {

  public enum PacketType {
    READ(0),
    WRITE(1),
    NOTIFY(2);

    /**
     * Shifted into the top two bits of the first header byte, so READ, WRITE and NOTIFY give 0x00,
     * 0x40 and 0x80.
     */
    byte id;

    PacketType(int id) {
      this.id = (byte) id;
    }
  }

  public enum StatusType {

    INVALID_CRC (0x01, true),
    REGISTER_ID_CHANGED (0x02, true),
    INVALID_CHUNK_INDEX (0x03, true),
    INVALID_LENGTH (0x04, true),
    INVALID_VALUE_SIZE (0x05, true),
    INVALID_VALUE (0x06, true),
    INVALID_REGISTER_ID (0x07, true),
    INVALID_OPERATION  (0x08, true),
    TOO_LOW_AUTH_LEVEL  (0x09, true),
    OPERATION_BLOCKED  (0x0A, true),
    NO_ERRORS (0x00, false),
    ESTI_ERR_WAITING_FOR_MORE (0x0C, false);

    public final int statusCode;
    public final boolean isError;

    StatusType(int statusCode, boolean isError) {
      this.statusCode = statusCode;
      this.isError = isError;
    }

    /**
     * Linear search over the constants; a code not listed, such as 0x0B, yields null.
     */
    public static StatusType fromErrorCode(int errorCode) {
      for (StatusType statusType : StatusType.values()) {
        if (statusType.statusCode == errorCode) {
          return statusType;
        }
      }

      return null;
    }
  }

  public PacketType type;
  public byte errorCode;
  public StatusType status;
  public int registerId;
  public byte chunk;
  public byte lastChunk;
  public byte[] data;

    @Override
  public String toString() {
    return "Packet{" +
        "type=" + type +
        ", statusCode=" + errorCode +
        ", status=" + status +
        ", registerId=" + registerId +
        ",chunk=" + chunk +
        ", lastChunk=" + lastChunk +
        ", data_len=" + (data != null ? data.length : 0) +
        '}';
  }
}
