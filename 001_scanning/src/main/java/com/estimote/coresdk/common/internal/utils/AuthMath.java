/*
 * Supplies the random number, the first-step seed and the second-step HMAC vector of the nearables
 * handshake. randomUnsignedInt produces aAuth, and firstStepSecret turns it into the value the
 * caller writes. The device's reply supplies bAuth, and secondStepSecret combines both with the
 * address and a key. All methods are static, and the only shared state is the SecureRandom.
 */
package com.estimote.coresdk.common.internal.utils;

import com.estimote.coresdk.recognition.utils.MacAddress;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The maths of the nearables' two-step authentication. The scheme is this SDK's own:
 * <ol>
 * <li>The phone draws a random unsigned 32-bit {@code a} ({@link #randomUnsignedInt()}) and
 * writes the seed {@link #firstStepSecret}{@code (a)}, which is {@code a} itself, as 20 bytes
 * little-endian (bytes 0-3 hold {@code a}, the rest are zero).</li>
 * <li>The device draws its own random unsigned 32-bit {@code b} and answers with it, little-endian,
 * in bytes 0-3 of the same property.</li>
 * <li>The phone writes the vector {@link #secondStepSecret}{@code (a, b, address, key)}: the
 * first 16 bytes of HMAC-SHA256 keyed with {@code key} over {@code a} (4 bytes little-endian),
 * {@code b} (4 bytes little-endian) and the address's {@link MacAddress#toHexString()} in ASCII.
 * The device computes the same over its own address and accepts the connection when they
 * match.</li>
 * </ol>
 * {@code key} is {@link #FIXED_KEY}, shared by the SDK and every nearable.
 */
public final class AuthMath {

  public static final byte[] FIXED_KEY = "nearablesauthkey".getBytes(Charset.forName("US-ASCII"));

  private static final SecureRandom RANDOM = new SecureRandom();

  private AuthMath() {
  }

  public static long randomUnsignedInt() {
    // Masking with 0xFFFFFFFFL widens the signed int without sign extension. -1 becomes
    // 4294967295, so the result always lies between 0 and 2^32-1.
    return RANDOM.nextInt() & 0xFFFFFFFFL;
  }

  public static BigInteger firstStepSecret(long aAuth) {
    // Returns aAuth unchanged as a BigInteger; laying it out as 20 little-endian bytes is left to
    // the caller.
    return BigInteger.valueOf(aAuth);
  }

  public static byte[] secondStepSecret(long aAuth, long bAuth, MacAddress address, byte[] key) {
    ByteBuffer values = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    // Casting to int keeps the low 32 bits, so an unsigned 4294967295 goes in as the bytes FF FF
    // FF FF. These are the same bytes the device sends.
    values.putInt((int) aAuth).putInt((int) bAuth);
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      mac.update(values.array());
      // The address text comes from MacAddress.toHexString, so its exact case and separators
      // decide the digest.
      mac.update(address.toHexString().getBytes(Charset.forName("US-ASCII")));
      // HMAC-SHA256 produces 32 bytes; copyOf keeps the first 16.
      return Arrays.copyOf(mac.doFinal(), 16);
    } catch (GeneralSecurityException e) {
      // Every Java platform is required to provide HmacSHA256, so this path turns a checked
      // exception that is not expected into an unchecked one.
      throw new IllegalStateException(e);
    }
  }
}
