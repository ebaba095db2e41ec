/*
 * Cuts outgoing register data into numbered frames ending in a CRC-16 and rebuilds incoming frames
 * into one payload for a listener. For output, createPacketChain calls assemblePacket once per
 * frame. For input, dataReceived parses each frame into packetBuffer, and once the last-chunk
 * index says the buffer is complete, processPacketBuffer joins the bodies, checks the CRC and
 * reports either data or an error. Register listeners are one-shot, while the notifications
 * listener stays until it is replaced.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.mgmtsdk.connection.protocol.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PacketProcessor {

  public interface PacketListener {

    void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatus);

    void onDeviceError(int registerId, byte errorCode, Packet.StatusType error);

    void onPacketError(PacketError error);
  }

  /**
   * Largest body of one frame, and the offset step between successive chunks in createPacketChain.
   */
  private static final int MAX_BYTES_PER_PACKET = 16;
  /**
   * Four header bytes: type and status, the little-endian register id, then the chunk and
   * last-chunk nibbles.
   */
  private static final int HEADER_LENGTH =  4;
  private static final int CRC_LENGTH =  2;

  /**
   * Maps a register id to its pending reply listeners; the entry is removed once that register's
   * reply, device error or checksum error is delivered.
   */
  private Map<Integer, AggregatedPacketListeners> packetListeners = new HashMap<>();

  private PacketListener notificationsListener;

  private List<Packet> packetBuffer = new ArrayList<>();

  /**
   * Several listeners for one register are grouped; all of them receive the next reply for it, and
   * the whole group is removed at once.
   */
  public synchronized void setPacketListener(int registerId, PacketListener packetListener) {
    AggregatedPacketListeners aggregatedPacketListeners = packetListeners.get(registerId);
    if (aggregatedPacketListeners == null) {
      aggregatedPacketListeners = new AggregatedPacketListeners();
      packetListeners.put(registerId, aggregatedPacketListeners);
    }
    aggregatedPacketListeners.add(packetListener);
  }

  /**
   * Drops pending reply listeners and any partial frames, so those callbacks are never invoked;
   * the notifications listener is kept.
   */
  public void reset() {
    packetListeners.clear();
    packetBuffer.clear();
  }

  public void setNotificationsListener(PacketListener packetListener) {
    this.notificationsListener = packetListener;
  }

  /**
   * Builds one frame: with type WRITE, register 0x0103, chunk 1 and last chunk 2 the header is 40
   * 03 01 12, followed by len body bytes; len 0 gives the header-only frame used for reads.
   */
  byte[] assemblePacket(Packet.PacketType type, int registerId, byte chunk, byte lastChunk, byte[] data, int offset, int len) {

      int totalLength = HEADER_LENGTH + Math.max(len, 0);

    ByteBuffer buffer = ByteBuffer.allocate(totalLength);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    // header
    buffer.put((byte) (type.id << 6));

    buffer.putShort((short) registerId);

    int chunks = (chunk & 0x0F) << 4 | (lastChunk & 0x0F);

    buffer.put((byte) chunks);

    // copy data from data chunk
    if (data.length > 0 && offset + len <= data.length &&  len > 0) {
        buffer.put(data, offset, len);
    }

    return buffer.array();
  }

  /**
   * Reverses assemblePacket, except that a received header also carries a status code in the low
   * six bits of the first byte; the body keeps its trailing CRC, which is removed during
   * reassembly.
   */
  Packet parsePacket(byte[] data) {
    Packet packet = new Packet();
    ByteBuffer buffer = ByteBuffer.wrap(data);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    byte typeAndError = buffer.get();

    byte type = (byte) ((typeAndError & 0xC0) >>> 6);
    switch (type) {
      case 0:
        packet.type = Packet.PacketType.READ;
        break;
      case 1:
        packet.type = Packet.PacketType.WRITE;
        break;
      case 2:
        packet.type = Packet.PacketType.NOTIFY;
        break;
    }

    packet.errorCode = (byte) (typeAndError & 0x3f);
    packet.status = Packet.StatusType.fromErrorCode(packet.errorCode);


    // Read as a signed short, so register 0xFFFF becomes -1; this is the value the single-listener
    // fallback in processPacketBuffer tests for.
    packet.registerId = buffer.getShort();

    int chunks = buffer.get();
    packet.chunk = (byte) ((chunks & 0xF0) >>> 4);
    packet.lastChunk = (byte) (chunks & 0x0F);

    int dataLen = buffer.remaining();
    packet.data = new byte[dataLen];
    buffer.get(packet.data, 0, dataLen);

    return packet;
  }

  /**
   * Cuts data into 16-byte pieces and appends one CRC-16 over the whole data to the final frame.
   * An extra chunk is added when the last piece leaves under two spare bytes, so the CRC never
   * pushes a body past 16 bytes: 20 bytes give bodies of 16 and 4+2, 15 bytes give 15 and 0+2, and
   * empty data gives one frame holding only the CRC.
   */
  List<byte[]> createPacketChain(Packet.PacketType type, int registerId, byte[] data) {
    LinkedList<byte[]> packets = new LinkedList<>();

    ByteBuffer buffer = ByteBuffer.allocate(data.length);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(data);

    short crc = ProtocolUtils.calculateCrc16(data);

    int offset = 0;
    int remaining = buffer.array().length;
      int maxChunks = (int) Math.ceil(remaining / (double) MAX_BYTES_PER_PACKET);
      if (maxChunks * MAX_BYTES_PER_PACKET - data.length < CRC_LENGTH) {
          // there should be space for CRC
          maxChunks++;
      }
    for (int chunk = 0; chunk < maxChunks; chunk++) {
      packets.add(assemblePacket(type, registerId, (byte) chunk,
        (byte) (maxChunks-1), buffer.array(), offset, Math.min(MAX_BYTES_PER_PACKET, remaining - offset)));
      offset += MAX_BYTES_PER_PACKET;
    }

      byte[] lastChunk = packets.pollLast();
      packets.add(ByteBuffer.allocate(lastChunk.length + CRC_LENGTH)
              .order(ByteOrder.LITTLE_ENDIAN)
              .put(lastChunk)
              .putShort(crc)
              .array());
    return packets;
  }

  /**
   * Frames under four bytes are logged and discarded. The buffer is processed once it holds
   * lastChunk + 1 frames, e.g. after the third frame when the frame says last chunk 2; a
   * single-frame reply with last chunk 0 is processed at once.
   */
  void dataReceived(byte[] data) {
    if (data == null || data.length < HEADER_LENGTH) {
      L.w(String.format("Dropping packet shorter than header (%d bytes)", data == null ? 0 : data.length));
      return;
    }
    Packet packet = parsePacket(data);
    packetBuffer.add(packet);

    if (packet.lastChunk <= packetBuffer.size() - 1) {
      processPacketBuffer();
    }
  }

  private synchronized void processPacketBuffer() {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    try {
      Integer registerId = null;
      short receivedCrc = 0x00;
      PacketListener listener = null;

      Set<Packet.StatusType> statusTypes = new HashSet<>();

        // Each frame picks its listener afresh, so the listener used after the loop belongs to the
        // last frame.
        for (Packet packet : packetBuffer) {

        // notifications are separate cases
        if (packet.type == Packet.PacketType.NOTIFY) {
          listener = notificationsListener;
        } else {
          listener = packetListeners.get(packet.registerId);
        }

        if (listener == null && packetListeners.size() == 1 && packet.registerId == -1) {
          // register id -1 is accepted only when there is a single listener
          listener = packetListeners.values().iterator().next();
        }

        // A device error status on any frame is reported instead of data, and the remaining frames
        // are discarded. The error ends the request, so a register listener is dropped as after
        // data.
        if (packet.status != null && packet.status.isError) {
          if (listener != null) {
            listener.onDeviceError(packet.registerId, packet.errorCode, packet.status);
            if (listener != notificationsListener) {
              packetListeners.remove(packet.registerId);
            }
            packetBuffer.clear();
            return;
          }
        } else if (listener == null) {
          L.w(String.format("No listener for register %x", packet.registerId));
          packetBuffer.clear();
          return;
        }

          // Non-error statuses such as ESTI_ERR_WAITING_FOR_MORE are collected and passed along
          // with the data, which is how a write caller sees them.
          if (packet.status != null && !packet.status.isError) {
              statusTypes.add(packet.status);
          }


        // All frames in one buffer must share a register; a mismatch is reported to the current
        // frame's listener, which stays registered.
        if (registerId != null && registerId != packet.registerId) {
          listener.onPacketError(PacketError.INCONSICTENT_REGISTER);
          packetBuffer.clear();
          return;
        }

          // The CRC is split off only from the frame whose chunk equals its last-chunk index and
          // whose body holds at least two bytes.
          if (packet.lastChunk == packet.chunk && packet.data.length >= CRC_LENGTH) {
              // last packet body is data + <crc(16)>.
              bout.write(packet.data, 0, packet.data.length - CRC_LENGTH);

              ByteBuffer buffer = ByteBuffer.allocate(CRC_LENGTH);
              buffer.order(ByteOrder.LITTLE_ENDIAN);
              buffer.put(packet.data, packet.data.length - CRC_LENGTH, CRC_LENGTH);
              buffer.rewind();
              receivedCrc = buffer.getShort();
          } else {
              bout.write(packet.data);
          }

        registerId = packet.registerId;
      }

      byte[] joinedData = bout.toByteArray();
        // An empty payload skips the check, so a header-only reply or one holding just a CRC is
        // accepted; on a mismatch the error is reported once and that register's listener is
        // dropped.
        if (joinedData.length > 0) {
            short computedCrc = ProtocolUtils.calculateCrc16(joinedData);
            if (receivedCrc != computedCrc) {
                if (listener != null) {
                    listener.onPacketError(PacketError.INVALID_CHECKSUM);
                    if (listener != notificationsListener) {
                        packetListeners.remove(registerId);
                    }
                }
                packetBuffer.clear();
                return;
            }
        }

      // registerId here is the last frame's register; a register listener is removed, so the next
      // request must register again, while notifications keep flowing.
      if (listener != null) {
        listener.onPacketReceived(registerId, joinedData, statusTypes);

        if (listener != notificationsListener) {
          packetListeners.remove(registerId);
        }
      } else {
        L.w(String.format("No listener set for register %x", registerId));
      }

    } catch (IOException e) {
      L.e(e.getMessage(), e);
    }

    packetBuffer.clear();
  }

  /**
   * Passes each callback on to every added listener in insertion order; adding the same instance
   * twice keeps only one copy.
   */
  private class AggregatedPacketListeners implements PacketListener {

    Set<PacketListener> listeners = new LinkedHashSet<>();

    public void add(PacketListener packetListener) {
      listeners.add(packetListener);
    }

    @Override
    public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
      for (PacketListener listener : listeners) {
        listener.onPacketReceived(registerId, data, chunkStatuses);
      }
    }

    @Override
    public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
      for (PacketListener listener : listeners) {
        listener.onDeviceError(registerId, errorCode, error);
      }
    }

    @Override
    public void onPacketError(PacketError error) {
      for (PacketListener listener : listeners) {
        listener.onPacketError(error);
      }
    }
  }
}
