/*
 * Two static conversions over okio's ByteString; the class can't be instantiated.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefMessage;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;

import okio.ByteString;

/**
 * Moves the NFC message between a value and the cloud settings, which keep the message's bytes
 * as hex digits in {@code Device.Settings.nfc} (null when there is no message).
 */
public class NfcUtils {

  private NfcUtils() {
  }

  public static NdefMessage readNdefMessageFromSettings(Device.Settings settings) {
    // okio's decodeHex throws IllegalArgumentException on an odd-length or non-hex string, and
    // nothing here catches it.
    return settings.nfc == null
        ? null
        : BasicTypesConverters.NFC_DATA_CONVERTER.fromBytes(ByteString.decodeHex(settings.nfc).toByteArray());
  }

  /**
   * @param data an {@link NdefMessage}, or null to clear the message
   */
  public static void writeNdefMessageToSettings(Device.Settings settings, Object data) {
    // Any non-null value other than an NdefMessage fails the cast with a ClassCastException; okio
    // writes lowercase hex.
    settings.nfc = data == null ? null : ByteString.of(((NdefMessage) data).toByteArray()).hex();
  }
}
