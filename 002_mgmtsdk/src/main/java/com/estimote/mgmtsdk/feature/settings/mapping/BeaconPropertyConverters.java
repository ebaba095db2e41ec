/*
 * Converters for beacon sensor readings and Eddystone frame fields, most of them reusing the
 * float, integer and hex converters of BasicTypesConverters. Only the Eddystone-URL converter has
 * its own logic. encodeUrl compresses a URL into a scheme code, expansion codes and printable
 * characters. isValid runs that same encoding and checks the 18-byte limit, and fromBytes expands
 * the codes back. The sticker URL converter in BasicTypesConverters wraps this one with a length
 * byte.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Converters for beacon sensor values and Eddystone fields. Layouts:
 * <ul>
 * <li>BATTERY_VOLTAGE_CONVERTER (volts) and TEMPERATURE (degrees Celsius): IEEE 754 float, 4
 * bytes, little-endian.</li>
 * <li>BATTERY_PERCENTAGE_CONVERTER: 1 byte, 0 to 100.</li>
 * <li>EDDYSTONE_NAMESPACE and EDDYSTONE_INSTANCE: the 10 and 6 bytes of the Eddystone-UID
 * namespace and instance, shown as 20 and 12 hex digits.</li>
 * <li>EDDYSTONE_URL: an Eddystone-URL: 1 scheme byte (0 "http://www.", 1 "https://www.",
 * 2 "http://", 3 "https://"), then the rest of the URL, where bytes 0 to 13 stand for ".com/",
 * ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/", ".com", ".org", ".edu", ".net",
 * ".info", ".biz", ".gov" and every other byte is a printable ASCII character; 18 bytes at
 * most.</li>
 * <li>MAGNETOMETER_CALIBRATION_DATA_CONVERTER: 12 signed 4-byte numbers, little-endian.</li>
 * </ul>
 */
public class BeaconPropertyConverters {

  private static final String[] URL_SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
  /**
   * The index is the code byte. Slash forms come first, so .com/ is matched before .com and the
   * slash is absorbed into the code.
   */
  private static final String[] URL_EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/",
      ".biz/", ".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};
  private static final int MAX_URL_BYTES = 18;

  public static final DeviceProperty.Converter<Float> BATTERY_VOLTAGE_CONVERTER = BasicTypesConverters.FLOAT_CONVERTER;
  public static final DeviceProperty.Converter<Float> TEMPERATURE = BasicTypesConverters.FLOAT_CONVERTER;
  public static final DeviceProperty.Converter<Integer> BATTERY_PERCENTAGE_CONVERTER = new BasicTypesConverters.IntConverter(1, 0, 100);
  public static final DeviceProperty.Converter<String> EDDYSTONE_NAMESPACE = new BasicTypesConverters.HexConverter(10);
  public static final DeviceProperty.Converter<String> EDDYSTONE_INSTANCE = new BasicTypesConverters.HexConverter(6);
  public static final DeviceProperty.Converter<List<? extends Integer>> MAGNETOMETER_CALIBRATION_DATA_CONVERTER = new MagnetometerCalibrationDataConverter();

  public static final DeviceProperty.Converter<String> EDDYSTONE_URL = new DeviceProperty.Converter<String>() {
    @Override public String fromBytes(byte[] bytes) {
      // bytes[0] picks the scheme by index.
      StringBuilder url = new StringBuilder(URL_SCHEMES[bytes[0]]);
      for (int i = 1; i < bytes.length; i++) {
        int b = bytes[i] & 0xFF;
        // Codes 0 to 13 expand to text; any other byte is read as its character.
        url.append(b < URL_EXPANSIONS.length ? URL_EXPANSIONS[b] : String.valueOf((char) b));
      }
      return url.toString();
    }

    @Override public byte[] toBytes(byte[] prevBytes, String value) {
      return encodeUrl(value);
    }

    @Override public boolean isValid(String value) {
      // A URL is valid only when it encodes at all and fits, so null and unencodable URLs both
      // fail.
      byte[] bytes = value == null ? null : encodeUrl(value);
      return bytes != null && bytes.length <= MAX_URL_BYTES;
    }

    @Override public String expectFormatMessage() {
      return "Expected an http or https URL that encodes to at most " + MAX_URL_BYTES + " bytes";
    }
  };

  /**
   * @return the encoded URL, or null when it has no known scheme or a character that cannot be
   * sent
   */
  private static byte[] encodeUrl(String url) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int position = -1;
    // position < 0 stops the loop at the first prefix that matches.
    for (int scheme = 0; scheme < URL_SCHEMES.length && position < 0; scheme++) {
      if (url.startsWith(URL_SCHEMES[scheme])) {
        out.write(scheme);
        position = URL_SCHEMES[scheme].length();
      }
    }
    if (position < 0) {
      return null;
    }
    while (position < url.length()) {
      int code = 0;
      // Every expansion is tried at the current position before falling back to a single
      // character.
      while (code < URL_EXPANSIONS.length && !url.startsWith(URL_EXPANSIONS[code], position)) {
        code++;
      }
      if (code < URL_EXPANSIONS.length) {
        out.write(code);
        position += URL_EXPANSIONS[code].length();
      } else {
        char c = url.charAt(position++);
        // Space, control and non-ASCII characters are refused. Every accepted character is at
        // least '!', so no plain byte can collide with the expansion codes 0 to 13.
        if (c <= ' ' || c > '~') {
          return null;
        }
        out.write(c);
      }
    }
    return out.toByteArray();
  }
}
