/*
 * Extends the readable setting with set and validate, which share one path. They refuse early when
 * the base class gives a reason, then run check, and only set goes on to write a valid value. Each
 * public call creates a CallbackHandlerImpl and wraps the caller's callback through it, so drop()
 * on the returned handler silences whatever is still to come. set takes the connection from the
 * link once and uses it for both the check and the write.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.common.errors.ValidationError;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.InvalidSettingValueException;
import com.estimote.mgmtsdk.connection.api.CallbackHandlerImpl;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.Set;

/**
 * A setting that can also be validated and written. A value is checked by the setting's
 * {@link ValueValidator}, else by the descriptor's converter; a refused value is not written and
 * fails with {@link InvalidSettingValueException}. A write goes through the setting's
 * {@link WriteHandler}, else the descriptor's custom write handler, else the converter and the
 * descriptor's property. The write callback receives the value written.
 */
public class DeviceSetting<T> extends ReadableDeviceSetting<T> {

  private final WriteHandler<T> writeHandler;
  private final ValueValidator<T> validator;

  DeviceSetting(SettingId<T> settingId, DeviceConnectionInternalLink link, ReadHandler<T> readHandler,
                boolean alwaysAvailable, WriteHandler<T> writeHandler, ValueValidator<T> validator) {
    super(settingId, link, readHandler, alwaysAvailable);
    this.writeHandler = writeHandler;
    this.validator = validator;
  }

  public CallbackHandler set(final T value, SettingCallback<T> callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    final SettingCallback<T> delivery = delivery(handler, callback);
    // A refusal ends the call before the connection is taken from the link or any check runs.
    DeviceConnectionException refusal = refusal();
    if (refusal != null) {
      delivery.onFailure(refusal);
      return handler;
    }
    // Captured here, so the check and the write use the same connection object even if the link is
    // detached while the check runs.
    final DeviceConnectionInternal connection = link.get();
    check(connection, value, new ValidationCallback() {
      @Override public void onSuccess(boolean isValid, ErrorCode resultInfo) {
        if (isValid) {
          write(connection, value, delivery);
        } else {
          // An invalid value is never written; the caller gets the reason that invalidValue
          // builds.
          delivery.onFailure(invalidValue(value, resultInfo));
        }
      }

      @Override public void onError(DeviceConnectionException e) {
        delivery.onFailure(e);
      }
    });
    return handler;
  }

  public CallbackHandler validate(T value, ValidationCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    ValidationCallback delivery = handler.wrap(callback);
    DeviceConnectionException refusal = refusal();
    if (refusal != null) {
      delivery.onError(refusal);
    } else {
      // validate never writes, and its callback gets the ErrorCode just as check produced it.
      check(link.get(), value, delivery);
    }
    return handler;
  }

  /**
   * The validator's own message, or the setting and the value when the converter refused it.
   */
  InvalidSettingValueException invalidValue(T value, ErrorCode resultInfo) {
    // Chosen by whether a validator exists, not by where the ErrorCode came from.
    return validator != null
        ? new InvalidSettingValueException(resultInfo)
        : new InvalidSettingValueException(settingId, value);
  }

  private void check(DeviceConnectionInternal connection, T value, ValidationCallback callback) {
    // descriptor may be null here. A validator receives it as it is, and the converter path treats
    // a missing descriptor or converter as valid.
    PropertyDescriptor<T> descriptor = connection.getDescriptor(settingId);
    if (validator != null) {
      // A validator replaces the converter check entirely, even when the descriptor has a
      // converter.
      validator.isValid(value, descriptor, callback);
    } else if (descriptor == null || descriptor.converter == null || descriptor.converter.isValid(value)) {
      // A passing value still reports an ErrorCode, with code 0.
      callback.onSuccess(true, new ValidationError(0, ""));
    } else {
      callback.onSuccess(false, new ValidationError(0, descriptor.converter.expectFormatMessage()));
    }
  }

  private void write(DeviceConnectionInternal connection, final T value, final SettingCallback<T> callback) {
    if (writeHandler != null) {
      // The handler receives the setting itself and the connection's sync engine along with the
      // connection, and it alone delivers the callback.
      writeHandler.write(this, connection, connection.getCloudSyncEngine(), value, callback);
      return;
    }
    PropertyDescriptor<T> descriptor = connection.getDescriptor(settingId);
    if (descriptor.customWriteHandler != null) {
      descriptor.customWriteHandler.write(connection, descriptor, value, new CustomWriteHandler.CustomWriteHandlerCallback() {
        @Override public void onSuccess() {
          // Both paths report the value passed to set, not anything read back from the device.
          callback.onSuccess(value);
        }

        @Override public void onFailure(DeviceConnectionException exception) {
          callback.onFailure(exception);
        }
      });
      return;
    }
    // The chunk statuses from the protocol aren't inspected; reaching onSuccess is enough.
    connection.writeProperty(descriptor.propertyId, descriptor.converter.toBytes(null, value), new Protocol.WriteCallback() {
      @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        callback.onSuccess(value);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Outcome of checking a value: whether it is valid, with the reason when it is not.
   */
  public interface ValidationCallback {
    void onSuccess(boolean isValid, ErrorCode resultInfo);

    void onError(DeviceConnectionException e);
  }
}
