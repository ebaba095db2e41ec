/*
 * Exercises PacketProcessor in both directions: createPacketChain splits a register payload into
 * frames, and dataReceived reassembles frames and reports each register's result to the listener
 * set for that register. Received records whatever reaches a listener, in order, so one entry
 * means one callback. Tests build frames with the processor itself, then corrupt a byte or set a
 * status bit to form a device's answer. The last test pins the CRC routine to a known check value.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.estimote.mgmtsdk.connection.protocol.ProtocolUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PacketFramingTest {

  /**
   * One register id for every frame, since listeners are looked up by register.
   */
  private static final int REGISTER = 0x0201;

  /** What one register listener received. */
  private static class Received implements PacketProcessor.PacketListener {
    /**
     * Holds payload byte arrays, device status values and packet errors in the order they arrived.
     */
    final List<Object> results = new ArrayList<>();

    @Override public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatus) {
      results.add(data);
    }

    @Override public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
      results.add(error);
    }

    @Override public void onPacketError(PacketError error) {
      results.add(error);
    }
  }

  /**
   * Uses a fresh processor for each call, so no half-received chain from elsewhere affects it, and
   * feeds the frames in order.
   */
  private static Received receive(List<byte[]> frames) {
    PacketProcessor receiver = new PacketProcessor();
    Received received = new Received();
    receiver.setPacketListener(REGISTER, received);
    for (byte[] frame : frames) {
      receiver.dataReceived(frame);
    }
    return received;
  }

  @Test
  public void payloadsOfAnyLengthGoOutInFramesOfAtMost20BytesAndComeBackWhole() {
    // Lengths near small boundaries and up to several frames long. Every frame must stay within 20
    // bytes, and the chain must come back as one callback.
    for (int length : new int[]{10, 14, 15, 16, 17, 40, 64}) {
      byte[] payload = new byte[length];
      // i * 7 + 1 gives a distinct byte for every i below 256 because 7 is odd, so any reordered
      // or dropped byte changes the array.
      for (int i = 0; i < length; i++) {
        payload[i] = (byte) (i * 7 + 1);
      }
      List<byte[]> frames = new PacketProcessor().createPacketChain(Packet.PacketType.WRITE, REGISTER, payload);
      for (byte[] frame : frames) {
        assertTrue(length + " bytes: frame of " + frame.length, frame.length <= 20);
      }
      Received received = receive(frames);
      // Exactly one result: the chain is delivered once and whole, not frame by frame.
      assertEquals(1, received.results.size());
      assertArrayEquals(payload, (byte[]) received.results.get(0));
    }
  }

  @Test
  public void aChangedBodyByteFailsTheChecksum() {
    // A 40-byte zero payload spans more than one frame. Flipping bit 0x10 of byte 6 in the second
    // frame corrupts data that the checksum covers.
    List<byte[]> frames = new PacketProcessor().createPacketChain(Packet.PacketType.WRITE, REGISTER, new byte[40]);
    frames.get(1)[6] ^= 0x10;
    assertEquals(PacketError.INVALID_CHECKSUM, receive(frames).results.get(0));
  }

  /** A request that failed, by a device error or a bad checksum, hears nothing of its retry. */
  @Test
  public void aFailedRequestsListenerIsDroppedBeforeItsRetry() {
    PacketProcessor processor = new PacketProcessor();
    Received refused = new Received();
    Received garbled = new Received();
    Received answered = new Received();

    // A device error: the status bit set in the first byte makes the processor report
    // INVALID_REGISTER_ID instead of data.
    processor.setPacketListener(REGISTER, refused);
    byte[] frame = answer(processor);
    frame[0] |= Packet.StatusType.INVALID_REGISTER_ID.statusCode;
    processor.dataReceived(frame);

    // Flipping the low bit of byte 4 breaks the checksum for this second listener.
    processor.setPacketListener(REGISTER, garbled);
    frame = answer(processor);
    frame[4] ^= 1;
    processor.dataReceived(frame);

    // The third answer is intact. Each earlier listener has a single recorded entry, which shows
    // it heard nothing of this answer.
    processor.setPacketListener(REGISTER, answered);
    processor.dataReceived(answer(processor));

    assertEquals(List.of(Packet.StatusType.INVALID_REGISTER_ID), refused.results);
    assertEquals(List.of(PacketError.INVALID_CHECKSUM), garbled.results);
    assertArrayEquals(new byte[]{1, 2}, (byte[]) answered.results.get(0));
  }

  /** The device's one-frame answer {1, 2} to a write of the register. */
  private static byte[] answer(PacketProcessor processor) {
    // Taken from a fresh chain each time, so callers can modify the returned array in place
    // without touching the next answer.
    return processor.createPacketChain(Packet.PacketType.WRITE, REGISTER, new byte[]{1, 2}).get(0);
  }

  @Test
  public void crcIsCcittFalse() {
    // "123456789" is the usual CRC check input, and 0x29B1 is its CRC-16/CCITT-FALSE result,
    // compared as a short.
    assertEquals((short) 0x29B1, ProtocolUtils.calculateCrc16("123456789".getBytes(StandardCharsets.US_ASCII)));
  }
}
