/*
 * Turns typed setting values into the byte arrays of device properties and back, checks values,
 * and supplies the message shown when a check fails. ReadableDeviceSetting calls fromBytes on the
 * bytes that readProperty returns. toBytes does no range check of its own, so a value outside what
 * isValid accepts is truncated by littleEndian rather than refused. Whole numbers share
 * IntConverter and fixed-length hex text shares HexConverter, both built on the two little-endian
 * helpers at the end. Several names are aliases of one instance, so changing a shared converter
 * changes every alias. No converter here reads prevBytes.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import android.nfc.FormatException;
import android.nfc.NdefMessage;

import com.estimote.mgmtsdk.feature.settings.api.Gpio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okio.ByteString;

/**
 * Converters for the plain value types of device properties. Numbers wider than a byte are
 * little-endian. Layouts:
 * <ul>
 * <li>BOOLEAN_CONVERTER: 1 byte, written 0x01 or 0x00; any non-zero first byte reads as true.</li>
 * <li>BYTE_CONVERTER: 1 byte as it is. DATA_CONVERTER: the bytes as they are.</li>
 * <li>UINT8_CONVERTER, UINT16_CONVERTER: 1 and 2 bytes, unsigned, the full range.</li>
 * <li>UINT32_ZERO_CONVERTER: 4 bytes, 0 to 2^31-1 ("zero" allowed); UINT32_CONVERTER: the same
 * layout, 1 to 2^31-1.</li>
 * <li>TRANSMIT_POWER: 1 signed byte, dBm, -128 to 127.</li>
 * <li>ADVERTISING_INTERVAL_CONVERTER: 2 bytes, milliseconds, 1 to 65535.</li>
 * <li>ROTATION_PERIOD: 1 byte, the exponent of a rotation period of 2^k seconds, 0 to 15.</li>
 * <li>EVENTLOG_COUNT: as UINT16_CONVERTER. SCHEDULED_ADVERTISING_CONVERTER: as
 * UINT32_ZERO_CONVERTER, a period in seconds.</li>
 * <li>UTC_TIME_CONVERTER: 4 bytes, unsigned seconds since 1970-01-01 UTC, as a Long.</li>
 * <li>TEMPERATURE_OFFSET (degrees Celsius), AMBIENT_LIGHT_THRESHOLD and AMBIENT_LIGHT (lux),
 * PRESSURE_VALUE_CONVERTER (pascal): IEEE 754 float, 4 bytes.</li>
 * <li>VERSION_CONVERTER: 3 bytes, major, minor, patch, each unsigned.</li>
 * <li>STRING_CONVERTER: UTF-8 text; trailing zero bytes are dropped when read.</li>
 * <li>UUID_CONVERTER: the 16 bytes of the UUID in reverse of its text order (least significant
 * byte first).</li>
 * <li>MAC_ADDRESS_CONVERTER: 6 bytes, shown as 12 lowercase hex digits in the same order.
 * IDENTITY_KEY_CONVERTER, MESH_KEY_CONVERTER, ECS_LOCK_CODE_CONVERTER: 16 bytes, shown as 32 hex
 * digits.</li>
 * <li>GPIO_CONFIG: 1 byte, the ordinal of the {@link Gpio.PinConfig}.</li>
 * <li>MESH_SETTINGS_LIST_CONVERTER: the UTF-8 entries joined by commas; no bytes for an empty
 * list.</li>
 * <li>NFC_DATA_CONVERTER: the NDEF message's own bytes.</li>
 * <li>STICKER_EDDYSTONE_URL_CONVERTER: 1 length byte, then the URL encoded as
 * {@link BeaconPropertyConverters#EDDYSTONE_URL} does; the nearable pads the rest with
 * zeros.</li>
 * </ul>
 */
public class BasicTypesConverters {

  /**
   * Only the first byte is read and any further bytes are ignored. A null value fails isValid, and
   * toBytes would unbox it, so the check has to come first.
   */
  public static final DeviceProperty.Converter<Boolean> BOOLEAN_CONVERTER = new DeviceProperty.Converter<Boolean>() {
    @Override public Boolean fromBytes(byte[] bytes) {
      return bytes[0] != 0;
    }

    @Override public byte[] toBytes(byte[] prevBytes, Boolean value) {
      return new byte[]{(byte) (value ? 1 : 0)};
    }

    @Override public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected true or false";
    }
  };

  /**
   * Signed, as Java stores a byte: 0xFF reads as -1, and -1 writes back as 0xFF.
   */
  public static final DeviceProperty.Converter<Byte> BYTE_CONVERTER = new DeviceProperty.Converter<Byte>() {
    @Override public Byte fromBytes(byte[] bytes) {
      return bytes[0];
    }

    @Override public byte[] toBytes(byte[] prevBytes, Byte value) {
      return new byte[]{value};
    }

    @Override public boolean isValid(Byte value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected one byte";
    }
  };

  /**
   * Returns the very array it is given in both directions, with no copy, so changing that array
   * changes the value too.
   */
  public static final DeviceProperty.Converter<byte[]> DATA_CONVERTER = new DeviceProperty.Converter<byte[]>() {
    @Override public byte[] fromBytes(byte[] bytes) {
      return bytes;
    }

    @Override public byte[] toBytes(byte[] prevBytes, byte[] value) {
      return value;
    }

    @Override public boolean isValid(byte[] value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected bytes";
    }
  };

  /**
   * The arguments are width in bytes, then min and max; only a negative min makes reads
   * sign-extend.
   */
  public static final DeviceProperty.Converter<Integer> UINT8_CONVERTER = new IntConverter(1, 0, 0xFF);
  public static final DeviceProperty.Converter<Integer> UINT16_CONVERTER = new IntConverter(2, 0, 0xFFFF);
  /**
   * An Integer cannot hold 2^32-1, so the range stops at Integer.MAX_VALUE even though all four
   * bytes are written.
   */
  public static final DeviceProperty.Converter<Integer> UINT32_ZERO_CONVERTER = new IntConverter(4, 0, Integer.MAX_VALUE);
  /**
   * Differs from the converter above only in its min of 1, so 0 fails isValid.
   */
  public static final DeviceProperty.Converter<Integer> UINT32_CONVERTER = new IntConverter(4, 1, Integer.MAX_VALUE);
  /**
   * Worked: -12 is written as the single byte 0xF4, and 0xF4 reads as 244 - 256 = -12.
   */
  public static final DeviceProperty.Converter<Integer> TRANSMIT_POWER = new IntConverter(1, -128, 127);
  /**
   * Worked: 1000 ms is written as the two bytes 0xE8, 0x03.
   */
  public static final DeviceProperty.Converter<Integer> ADVERTISING_INTERVAL_CONVERTER = new IntConverter(2, 1, 0xFFFF);
  /**
   * Worked: k = 10 means 2^10 = 1024 seconds; 16 fits in the byte but fails isValid.
   */
  public static final DeviceProperty.Converter<Integer> ROTATION_PERIOD = new IntConverter(1, 0, 15);
  /**
   * These two are the same instances as UINT16_CONVERTER and UINT32_ZERO_CONVERTER, not copies.
   */
  public static final DeviceProperty.Converter<Integer> EVENTLOG_COUNT = UINT16_CONVERTER;
  public static final DeviceProperty.Converter<Integer> SCHEDULED_ADVERTISING_CONVERTER = UINT32_ZERO_CONVERTER;

  /**
   * A Long, because four unsigned bytes reach 0xFFFFFFFF = 4294967295, beyond an Integer.
   * readLittleEndian masks each byte, so a top byte of 0xFF does not make the result negative.
   */
  public static final DeviceProperty.Converter<Long> UTC_TIME_CONVERTER = new DeviceProperty.Converter<Long>() {
    @Override public Long fromBytes(byte[] bytes) {
      return readLittleEndian(bytes, 4);
    }

    @Override public byte[] toBytes(byte[] prevBytes, Long value) {
      return littleEndian(value, 4);
    }

    @Override public boolean isValid(Long value) {
      // The range is exactly what four bytes hold; a larger value would lose its high bytes in
      // littleEndian.
      return value != null && value >= 0 && value <= 0xFFFFFFFFL;
    }

    @Override public String expectFormatMessage() {
      return "Expected seconds from 0 to " + 0xFFFFFFFFL;
    }
  };

  /**
   * Package-private; it is reached through the public aliases below and from
   * BeaconPropertyConverters. Worked: 1.0f is written as 00 00 80 3F.
   */
  static final DeviceProperty.Converter<Float> FLOAT_CONVERTER = new DeviceProperty.Converter<Float>() {
    @Override public Float fromBytes(byte[] bytes) {
      return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    @Override public byte[] toBytes(byte[] prevBytes, Float value) {
      return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    @Override public boolean isValid(Float value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected a number";
    }
  };

  public static final DeviceProperty.Converter<Float> TEMPERATURE_OFFSET = FLOAT_CONVERTER;
  public static final DeviceProperty.Converter<Float> AMBIENT_LIGHT_THRESHOLD = FLOAT_CONVERTER;
  public static final DeviceProperty.Converter<Float> AMBIENT_LIGHT = FLOAT_CONVERTER;
  public static final DeviceProperty.Converter<Float> PRESSURE_VALUE_CONVERTER = FLOAT_CONVERTER;

  public static final DeviceProperty.Converter<Version> VERSION_CONVERTER = new DeviceProperty.Converter<Version>() {
    @Override public Version fromBytes(byte[] bytes) {
      return new Version(bytes[0] & 0xFF, bytes[1] & 0xFF, bytes[2] & 0xFF);
    }

    // Each part is cast to a byte, so 200 goes out as (byte) -56 and reads back as 200 through the
    // & 0xFF mask.
    @Override public byte[] toBytes(byte[] prevBytes, Version value) {
      return new byte[]{(byte) value.major, (byte) value.minor, (byte) value.patch};
    }

    @Override public boolean isValid(Version value) {
      // Checks all three parts at once: the largest must be at most 255 and the smallest at least
      // 0, so 1.2.256 fails.
      return value != null && Math.max(value.major, Math.max(value.minor, value.patch)) <= 0xFF
          && Math.min(value.major, Math.min(value.minor, value.patch)) >= 0;
    }

    @Override public String expectFormatMessage() {
      return "Expected a version with parts from 0 to 255";
    }
  };

  public static final DeviceProperty.Converter<String> STRING_CONVERTER = new DeviceProperty.Converter<String>() {
    @Override public String fromBytes(byte[] bytes) {
      int end = bytes.length;
      // Strips only trailing zeros: ab followed by two zero bytes reads as ab, while a zero in the
      // middle stays.
      while (end > 0 && bytes[end - 1] == 0) {
        end--;
      }
      return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    @Override public byte[] toBytes(byte[] prevBytes, String value) {
      // No zero padding is added on write, and no length limit is checked here.
      return value.getBytes(StandardCharsets.UTF_8);
    }

    @Override public boolean isValid(String value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected text";
    }
  };

  public static final DeviceProperty.Converter<UUID> UUID_CONVERTER = new DeviceProperty.Converter<UUID>() {
    @Override public UUID fromBytes(byte[] bytes) {
      ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
      // Read into a local first, because UUID's constructor takes the most significant half first
      // while the bytes hold the least significant half first, each half little-endian. The whole
      // 16 bytes are therefore the UUID's big-endian bytes in reverse.
      long least = buffer.getLong();
      return new UUID(buffer.getLong(), least);
    }

    @Override public byte[] toBytes(byte[] prevBytes, UUID value) {
      return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
          .putLong(value.getLeastSignificantBits())
          .putLong(value.getMostSignificantBits())
          .array();
    }

    @Override public boolean isValid(UUID value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected a UUID";
    }
  };

  /**
   * 6 bytes, so isValid wants exactly 12 hex digits.
   */
  public static final DeviceProperty.Converter<String> MAC_ADDRESS_CONVERTER = new HexConverter(6);
  public static final DeviceProperty.Converter<String> IDENTITY_KEY_CONVERTER = new HexConverter(16);
  /**
   * Both aliases are the same 16-byte instance as IDENTITY_KEY_CONVERTER.
   */
  public static final DeviceProperty.Converter<String> MESH_KEY_CONVERTER = IDENTITY_KEY_CONVERTER;
  public static final DeviceProperty.Converter<String> ECS_LOCK_CODE_CONVERTER = IDENTITY_KEY_CONVERTER;

  public static final DeviceProperty.Converter<Gpio.PinConfig> GPIO_CONFIG = new DeviceProperty.Converter<Gpio.PinConfig>() {
    @Override public Gpio.PinConfig fromBytes(byte[] bytes) {
      // The byte indexes values() directly, so the declaration order of Gpio.PinConfig is the wire
      // format.
      return Gpio.PinConfig.values()[bytes[0]];
    }

    @Override public byte[] toBytes(byte[] prevBytes, Gpio.PinConfig value) {
      return new byte[]{(byte) value.ordinal()};
    }

    @Override public boolean isValid(Gpio.PinConfig value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected a pin configuration";
    }
  };

  public static final DeviceProperty.Converter<List<String>> MESH_SETTINGS_LIST_CONVERTER = new DeviceProperty.Converter<List<String>>() {
    @Override public List<String> fromBytes(byte[] bytes) {
      // An empty array is caught first so that it reads back as an empty list, matching toBytes of
      // an empty list, which joins to no bytes.
      return bytes.length == 0
          ? new ArrayList<String>()
          : new ArrayList<>(Arrays.asList(new String(bytes, StandardCharsets.UTF_8).split(",", -1)));
    }

    @Override public byte[] toBytes(byte[] prevBytes, List<String> value) {
      return String.join(",", value).getBytes(StandardCharsets.UTF_8);
    }

    @Override public boolean isValid(List<String> value) {
      if (value == null) {
        return false;
      }
      for (String entry : value) {
        // A comma inside an entry would split it in two on read, so it is refused. Null entries
        // are refused too, because String.join would write them as the text null.
        if (entry == null || entry.contains(",")) {
          return false;
        }
      }
      return true;
    }

    @Override public String expectFormatMessage() {
      return "Expected a list of names without commas";
    }
  };

  public static final DeviceProperty.Converter<NdefMessage> NFC_DATA_CONVERTER = new DeviceProperty.Converter<NdefMessage>() {
    @Override public NdefMessage fromBytes(byte[] bytes) {
      try {
        return new NdefMessage(bytes);
      } catch (FormatException e) {
        // FormatException is checked, so it is rethrown unchecked and a malformed message surfaces
        // from fromBytes as IllegalArgumentException.
        throw new IllegalArgumentException(e);
      }
    }

    @Override public byte[] toBytes(byte[] prevBytes, NdefMessage value) {
      return value.toByteArray();
    }

    @Override public boolean isValid(NdefMessage value) {
      return value != null;
    }

    @Override public String expectFormatMessage() {
      return "Expected an NDEF message";
    }
  };

  public static final DeviceProperty.Converter<String> STICKER_EDDYSTONE_URL_CONVERTER = new DeviceProperty.Converter<String>() {
    @Override public String fromBytes(byte[] bytes) {
      // bytes[0] is the length of the encoded URL; copyOfRange keeps just those bytes and drops
      // the zero padding after them.
      return BeaconPropertyConverters.EDDYSTONE_URL.fromBytes(Arrays.copyOfRange(bytes, 1, 1 + bytes[0]));
    }

    @Override public byte[] toBytes(byte[] prevBytes, String value) {
      // prevBytes is passed as null; EDDYSTONE_URL.toBytes does not use it.
      byte[] url = BeaconPropertyConverters.EDDYSTONE_URL.toBytes(null, value);
      return ByteBuffer.allocate(1 + url.length).put((byte) url.length).put(url).array();
    }

    @Override public boolean isValid(String value) {
      // Shares the 18-byte limit, so the length byte never exceeds 18 for a valid value.
      return BeaconPropertyConverters.EDDYSTONE_URL.isValid(value);
    }

    @Override public String expectFormatMessage() {
      return BeaconPropertyConverters.EDDYSTONE_URL.expectFormatMessage();
    }
  };

  /**
   * Walks from the highest index down, shifting left a byte each time, so bytes[0] ends up lowest.
   * Masking with 0xFF stops a negative byte from filling the high bits. Bytes past width are
   * ignored. Worked: {0x2C, 0x01} at width 2 gives 0x012C = 300.
   */
  static long readLittleEndian(byte[] bytes, int width) {
    long value = 0;
    for (int i = width - 1; i >= 0; i--) {
      value = value << 8 | (bytes[i] & 0xFF);
    }
    return value;
  }

  /**
   * Writes the full 8-byte little-endian long and keeps the first width bytes, which are the
   * lowest ones, dropping the higher bytes without a check. Worked: 300 at width 2 gives {0x2C,
   * 0x01}, and -12 at width 1 gives {0xF4}.
   */
  static byte[] littleEndian(long value, int width) {
    return Arrays.copyOf(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array(), width);
  }

  /**
   * A whole number of width bytes, signed when min is negative, valid from min to max.
   */
  static class IntConverter implements DeviceProperty.Converter<Integer> {
    private final int width;
    private final int min;
    private final int max;

    IntConverter(int width, int min, int max) {
      this.width = width;
      this.min = min;
      this.max = max;
    }

    @Override public Integer fromBytes(byte[] bytes) {
      long value = readLittleEndian(bytes, width);
      // Sign extension for signed converters: a value with its top bit set has 2^(8*width)
      // subtracted, so 0xF4 at width 1 becomes 244 - 256 = -12. Unsigned converters skip this
      // step.
      if (min < 0 && value >= 1L << (8 * width - 1)) {
        value -= 1L << (8 * width);
      }
      return (int) value;
    }

    @Override public byte[] toBytes(byte[] prevBytes, Integer value) {
      // The Integer widens to a long; a negative value fills the high bytes with 0xFF, which
      // littleEndian then drops.
      return littleEndian(value, width);
    }

    @Override public boolean isValid(Integer value) {
      return value != null && value >= min && value <= max;
    }

    @Override public String expectFormatMessage() {
      return "Expected a whole number from " + min + " to " + max;
    }
  }

  /**
   * A fixed number of bytes, shown as that many pairs of hex digits.
   */
  static class HexConverter implements DeviceProperty.Converter<String> {
    private final int length;

    HexConverter(int length) {
      this.length = length;
    }

    @Override public String fromBytes(byte[] bytes) {
      // okio's hex() gives lowercase digits, so a key written in uppercase reads back in
      // lowercase.
      return ByteString.of(bytes).hex();
    }

    @Override public byte[] toBytes(byte[] prevBytes, String value) {
      return ByteString.decodeHex(value.toLowerCase()).toByteArray();
    }

    @Override public boolean isValid(String value) {
      // Worked: for the 6-byte MAC converter the pattern is [0-9a-fA-F]{12}, so a MAC written with
      // colons fails.
      return value != null && value.matches("[0-9a-fA-F]{" + 2 * length + "}");
    }

    @Override public String expectFormatMessage() {
      return "Expected " + 2 * length + " hex digits";
    }
  }
}
