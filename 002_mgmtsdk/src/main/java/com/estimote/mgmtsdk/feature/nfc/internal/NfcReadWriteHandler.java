/*
 * Splits a converted NDEF message across a fixed list of properties and joins it back. Both
 * directions recurse from each property callback, one record at a time in array order. Only one
 * operation is in flight at a time, and the first failure reaches the caller without touching
 * later records.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefMessage;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;

/**
 * Keeps an NDEF message in several record properties of at most maxRecordBytes each. A write
 * fills the records in order, one after another, and writes the records it does not need empty.
 * A read joins the records in order and stops after the first one shorter than maxRecordBytes
 * (or the last one); no bytes at all read as null.
 */
public class NfcReadWriteHandler implements CustomWriteHandler<NdefMessage>, CustomReadHandler<NdefMessage> {

  /**
   * Records are filled and read back in array order.
   */
  private final PropertyId[] recordIds;
  private final int maxRecordBytes;

  public NfcReadWriteHandler(PropertyId[] recordIds, int maxRecordBytes) {
    this.recordIds = recordIds;
    this.maxRecordBytes = maxRecordBytes;
  }

  @Override
  public void write(DeviceConnectionInternal connection, PropertyDescriptor<NdefMessage> propertyDescriptor,
                    NdefMessage value, CustomWriteHandlerCallback callback) {
    // The message becomes bytes once, and the size limit applies to that form.
    byte[] bytes = propertyDescriptor.converter.toBytes(null, value);
    // Example: three records of 10 bytes hold at most 30 bytes, so a 31-byte message fails before
    // any write.
    if (bytes.length > recordIds.length * maxRecordBytes) {
      callback.onFailure(new DeviceConnectionException(
          "NFC message of " + bytes.length + " bytes exceeds " + recordIds.length * maxRecordBytes + " bytes"));
      return;
    }
    writeRecord(connection, bytes, 0, callback);
  }

  private void writeRecord(final DeviceConnectionInternal connection, final byte[] bytes, final int record,
                           final CustomWriteHandlerCallback callback) {
    // Every record is written, empty ones included, before success is reported.
    if (record == recordIds.length) {
      callback.onSuccess();
      return;
    }
    // Example with 10-byte records: 15 bytes go as 0..10, 10..15 and an empty 15..15. Clamping to
    // the length is what makes later records empty.
    int from = Math.min(bytes.length, record * maxRecordBytes);
    int to = Math.min(bytes.length, from + maxRecordBytes);
    connection.writeProperty(recordIds[record], Arrays.copyOfRange(bytes, from, to), new Protocol.WriteCallback() {
      @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        writeRecord(connection, bytes, record + 1, callback);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  @Override
  public void read(DeviceConnectionInternal connection, PropertyDescriptor<NdefMessage> propertyDescriptor,
                   SettingCallback<NdefMessage> callback) {
    // A new buffer for each read, so separate reads don't share bytes.
    readRecord(connection, propertyDescriptor, new ByteArrayOutputStream(), 0, callback);
  }

  private void readRecord(final DeviceConnectionInternal connection, final PropertyDescriptor<NdefMessage> descriptor,
                          final ByteArrayOutputStream joined, final int record, final SettingCallback<NdefMessage> callback) {
    connection.readProperty(recordIds[record], new Protocol.ReadCallback() {
      @Override public void onSuccess(byte[] data) {
        joined.write(data, 0, data.length);
        // A full record means the message may go on. A 20-byte message in 10-byte records reads
        // 10, then 10, and the empty third record ends it.
        if (data.length == maxRecordBytes && record + 1 < recordIds.length) {
          readRecord(connection, descriptor, joined, record + 1, callback);
        } else if (joined.size() == 0) {
          callback.onSuccess(null);
        } else {
          try {
            callback.onSuccess(descriptor.converter.fromBytes(joined.toByteArray()));
          } catch (IllegalArgumentException e) {
            callback.onFailure(new DeviceConnectionException("Invalid NFC message on the device", e));
          }
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }
}
