/*
 * Checks the setting converters, which turn a value into register bytes and back, and the Version
 * value type. Round trips require isValid to accept the value first, then check that toBytes
 * followed by fromBytes gives an equal value back. Exact byte layouts are checked where the order
 * matters, and each refusal case uses a value the converter's layout cannot hold. toBytes is
 * always called with null as its first argument, so every converter tested here must work without
 * it.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class MappingRulesTest {

  private static <T> void assertRoundTrip(DeviceProperty.Converter<T> converter, T value) {
    assertTrue(value + " valid", converter.isValid(value));
    // Comparing with equals means list and Version converters must rebuild structurally equal
    // values.
    assertEquals(value, converter.fromBytes(converter.toBytes(null, value)));
  }

  @Test
  public void convertersGiveBackWhatTheyWrote() {
    // Twelve values with a negative last, so sign handling is covered. The call skips isValid; the
    // refusal test shows two values are refused.
    List<Integer> calibration = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -12);
    assertEquals(calibration, BeaconPropertyConverters.MAGNETOMETER_CALIBRATION_DATA_CONVERTER.fromBytes(
        BeaconPropertyConverters.MAGNETOMETER_CALIBRATION_DATA_CONVERTER.toBytes(null, calibration)));

    assertRoundTrip(BasicTypesConverters.TRANSMIT_POWER, -20);
    // 0xFFFF is the largest value 16 bits hold.
    assertRoundTrip(BasicTypesConverters.UINT16_CONVERTER, 0xFFFF);
    assertRoundTrip(BasicTypesConverters.UINT32_ZERO_CONVERTER, Integer.MAX_VALUE);
    // Four billion is beyond int range, so UTC time must round-trip as a long.
    assertRoundTrip(BasicTypesConverters.UTC_TIME_CONVERTER, 4000000000L);
    assertRoundTrip(BasicTypesConverters.VERSION_CONVERTER, new Version(4, 13, 2));
    assertRoundTrip(BasicTypesConverters.UUID_CONVERTER, UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"));
    // The empty middle element must keep its place.
    assertRoundTrip(BasicTypesConverters.MESH_SETTINGS_LIST_CONVERTER, Arrays.asList("a", "", "b"));
    assertRoundTrip(BasicTypesConverters.MAC_ADDRESS_CONVERTER, "0a1b2c3d4e5f");
    assertRoundTrip(BeaconPropertyConverters.EDDYSTONE_URL, "https://www.example.com/info.gov");

    // 0x1234 becomes {0x34, 0x12}: low byte first.
    assertArrayEquals(new byte[]{0x34, 0x12}, BasicTypesConverters.UINT16_CONVERTER.toBytes(null, 0x1234));
    // The trailing zero bytes are dropped from the decoded string.
    assertEquals("4.13", BasicTypesConverters.STRING_CONVERTER.fromBytes(new byte[]{'4', '.', '1', '3', 0, 0}));

    // A nearable pads the URL register with zeros; the length byte keeps them out.
    byte[] padded = Arrays.copyOf(
        BasicTypesConverters.STICKER_EDDYSTONE_URL_CONVERTER.toBytes(null, "http://go.org/a"), 19);
    assertEquals("http://go.org/a", BasicTypesConverters.STICKER_EDDYSTONE_URL_CONVERTER.fromBytes(padded));
  }

  @Test
  public void convertersRefuseWhatTheirLayoutCannotHold() {
    // 128 is refused for transmit power.
    assertFalse(BasicTypesConverters.TRANSMIT_POWER.isValid(128));
    assertFalse(BasicTypesConverters.UINT16_CONVERTER.isValid(-1));
    // UINT32_CONVERTER refuses 0, while UINT32_ZERO_CONVERTER exists alongside it.
    assertFalse(BasicTypesConverters.UINT32_CONVERTER.isValid(0));
    assertFalse(BasicTypesConverters.BOOLEAN_CONVERTER.isValid(null));
    assertFalse(BasicTypesConverters.IDENTITY_KEY_CONVERTER.isValid("00ff"));
    // An element containing a comma is refused.
    assertFalse(BasicTypesConverters.MESH_SETTINGS_LIST_CONVERTER.isValid(Arrays.asList("a,b")));
    assertFalse(BeaconPropertyConverters.EDDYSTONE_URL.isValid("ftp://example.com"));
    // A long enough https URL is refused.
    assertFalse(BeaconPropertyConverters.EDDYSTONE_URL.isValid("https://a-rather-long-name.com"));
    assertFalse(BeaconPropertyConverters.MAGNETOMETER_CALIBRATION_DATA_CONVERTER.isValid(Arrays.asList(1, 2)));
  }

  @Test
  public void versionsOrderByMajorMinorPatchWithMissingPatchZero() {
    // A missing patch equals patch 0, and the hash codes agree, so both forms act as the same key.
    assertEquals(new Version(4, 13), new Version(4, 13, 0));
    assertEquals(new Version(4, 13).hashCode(), new Version(4, 13, 0).hashCode());
    // Minor versions compare as numbers, not text: 2 is below 13, so 4.2 comes before 4.13.1.
    assertTrue(new Version(4, 2).compareTo(new Version(4, 13, 1)) < 0);
    assertTrue(new Version(4, 13, 2).compareTo(new Version(4, 13, 1)) > 0);
    assertTrue(new Version(1, 9).compareTo(new Version(2, 2)) < 0);
    assertEquals("4.13.2", new Version(4, 13, 2).toString());
  }
}
