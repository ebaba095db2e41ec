/*
 * Runs a read of one setting. get wraps the caller's callback, asks refusal whether the connection
 * allows the setting, and then either reports that refusal or reads. refusal and delivery are
 * package-visible, so other classes in the package can run the same checks and wrapping before
 * their own operations. Every result, refusals included, reaches the caller through the one
 * wrapped callback. get returns the CallbackHandlerImpl that made the inner wrapper.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.api.CallbackHandlerImpl;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * One setting of the connected device, which can be read. Built by
 * {@link DeviceSettingBuilder#newBuilder(SettingId)}.
 * <p>
 * An operation fails when the connection was destroyed, with {@link NotConnectedException} when
 * the device is not connected, and with {@link UnsupportedSettingException} when the device's
 * firmware lacks the setting (unless the setting is always available, as the cloud-held ones
 * are). A read goes through the setting's {@link ReadHandler}, else the descriptor's custom read
 * handler, else the descriptor's property and converter.
 */
public class ReadableDeviceSetting<T> {

  final SettingId<T> settingId;
  final DeviceConnectionInternalLink link;
  private final ReadHandler<T> readHandler;
  private final boolean alwaysAvailable;

  ReadableDeviceSetting(SettingId<T> settingId, DeviceConnectionInternalLink link, ReadHandler<T> readHandler,
                        boolean alwaysAvailable) {
    this.settingId = settingId;
    this.link = link;
    this.readHandler = readHandler;
    this.alwaysAvailable = alwaysAvailable;
  }

  public CallbackHandler get(SettingCallback<T> callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    SettingCallback<T> delivery = delivery(handler, callback);
    // A refusal is delivered synchronously, before get returns, so the callback may run before the
    // caller holds the returned handler.
    DeviceConnectionException refusal = refusal();
    if (refusal != null) {
      delivery.onFailure(refusal);
    } else {
      // link.get() is reached only after refusal has confirmed that the link is attached.
      read(link.get(), delivery);
    }
    return handler;
  }

  /**
   * The handler's wrapper is innermost, as in DeviceConnection.readRssi; the link's wrapper is
   * added only while the connection is attached.
   */
  SettingCallback<T> delivery(CallbackHandlerImpl handler, SettingCallback<T> callback) {
    // The attach state is read when the wrapper is built, so a destroyed connection's refusal goes
    // out through the handler's wrapper alone.
    return link.isAttached() ? link.wrap(handler.wrap(callback)) : handler.wrap(callback);
  }

  /**
   * @return why the setting cannot be used now, or null when it can
   */
  DeviceConnectionException refusal() {
    // Checked first because the later checks need link.get().
    if (!link.isAttached()) {
      return new DeviceConnectionException("Cannot use " + settingId + " - your DeviceConnection object was destroyed.");
    }
    DeviceConnectionInternal connection = link.get();
    if (!connection.isConnected()) {
      return new NotConnectedException(connection.getDevice());
    }
    // alwaysAvailable skips only this firmware check; a destroyed or disconnected connection still
    // refuses.
    if (!alwaysAvailable && !connection.isSettingAvailable(settingId)) {
      return new UnsupportedSettingException(settingId);
    }
    return null;
  }

  private void read(DeviceConnectionInternal connection, final SettingCallback<T> callback) {
    // The setting's own read handler wins over the descriptor's custom handler, which in turn wins
    // over a plain property read.
    if (readHandler != null) {
      readHandler.read(this, connection, callback);
      return;
    }
    final PropertyDescriptor<T> descriptor = connection.getDescriptor(settingId);
    if (descriptor.customReadHandler != null) {
      descriptor.customReadHandler.read(connection, descriptor, callback);
      return;
    }
    connection.readProperty(descriptor.propertyId, new Protocol.ReadCallback() {
      @Override public void onSuccess(byte[] data) {
        // The converter runs only on success; a failure passes the exception through unchanged.
        callback.onSuccess(descriptor.converter.fromBytes(data));
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }
}
