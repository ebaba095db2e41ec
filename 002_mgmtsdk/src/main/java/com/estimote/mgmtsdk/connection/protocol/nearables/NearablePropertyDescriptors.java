/*
 * Builds, once at class load, the list of property descriptors that tie each nearable setting to a
 * device property, a way of converting its bytes and the version it is available from. Most
 * entries pair a SettingId with a NearableProperty and a converter from BasicTypesConverters. The
 * conditional broadcasting and broadcasting scheme entries use custom read and write handlers
 * instead: these call readProperty or writeProperty on the DeviceConnectionInternal themselves and
 * report back through the given callback. The list is filled in the static initializer, so its
 * contents and order are settled before any code can read the public field.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NearablePropertyDescriptors {

  /**
   * Public and mutable. Entries keep the order in which the static block adds them, and each of
   * the twelve entries uses a different SettingId.
   */
  public static final List<PropertyDescriptor<?>> propertyDescriptorList;
  static {
    propertyDescriptorList = new ArrayList<>();

    // The first four entries describe firmware and hardware identity. The application version is
    // parsed by VERSION_CONVERTER, the other three are taken as strings, and all four are
    // available from version 1.0.
    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_VERSION)
        .propertyId(new PropertyId<>(NearableProperty.APP_SOFTWARE_VERSION))
        .converter(BasicTypesConverters.VERSION_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.HARDWARE_VERSION)
            .propertyId(new PropertyId<>(NearableProperty.HARDWARE_REVISION))
            .converter(BasicTypesConverters.STRING_CONVERTER)
            .availableFrom(new Version(1, 0))
            .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_GIT_COMMIT_HASH)
        .propertyId(new PropertyId<>(NearableProperty.APP_COMMIT_HASH))
        .converter(BasicTypesConverters.STRING_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BOOTLOADER_GIT_COMMIT_HASH)
        .propertyId(new PropertyId<>(NearableProperty.BOOT_COMMIT_HASH))
        .converter(BasicTypesConverters.STRING_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    // Conditional broadcasting is kept on the device as a single byte in MOTION_ONLY_ADV_EN.
    // Custom handlers translate between that byte and the ConditionalBroadcasting enum in place of
    // a plain converter. The entry is available from version 1.2.
    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.CONDITIONAL_BROADCASTING)
        .propertyId(new PropertyId<>(NearableProperty.MOTION_ONLY_ADV_EN))
        .customWriteHandler(new CustomWriteHandler<ConditionalBroadcasting>() {
          @Override
          public void write(DeviceConnectionInternal connection,
                            PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor,
                            ConditionalBroadcasting value,
                            CustomWriteHandlerCallback callback) {
            // Only the two values the byte can express are written: MOTION_ONLY becomes 1 and OFF
            // becomes 0. Any other value fails through the callback, and nothing is written to the
            // device.
            if (value == ConditionalBroadcasting.MOTION_ONLY ||
                value == ConditionalBroadcasting.OFF) {
              connection.writeProperty(new PropertyId<>(NearableProperty.MOTION_ONLY_ADV_EN),
                  new byte[]{(byte) (value == ConditionalBroadcasting.MOTION_ONLY ? 1 : 0)},
                  new Protocol.WriteCallback() {
                    @Override
                    public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
                      callback.onSuccess();
                    }

                    @Override
                    public void onFailure(DeviceConnectionException exception) {
                      callback.onFailure(exception);
                    }
                  });
            } else {
              callback.onFailure(new DeviceConnectionException(
                  "Only MOTION_ONLY conditional broadcasting is available on sticker."));
            }
          }
        })
        .customReadHandler(new CustomReadHandler<ConditionalBroadcasting>() {
          @Override
          public void read(DeviceConnectionInternal connection,
                           PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor,
                           SettingCallback<ConditionalBroadcasting> callback) {
            connection.readProperty(new PropertyId<>(NearableProperty.MOTION_ONLY_ADV_EN),
                new Protocol.ReadCallback() {
                  @Override
                  public void onSuccess(byte[] data) {
                    // Only the first byte is examined, and any non-zero value counts as
                    // motion-only. A reply of {0x02} yields MOTION_ONLY and {0x00} yields OFF.
                    boolean motionOnly = data[0] != 0;
                    if (motionOnly) {
                      callback.onSuccess(ConditionalBroadcasting.MOTION_ONLY);
                    } else {
                      callback.onSuccess(ConditionalBroadcasting.OFF);
                    }
                  }

                  @Override
                  public void onFailure(DeviceConnectionException exception) {
                    callback.onFailure(exception);
                  }
                });
          }
        })
        .availableFrom(new Version(1, 2))
        .build());

    // The broadcasting scheme is stored in MODE_SEL as a mode id. It uses custom handlers in both
    // directions and is available from version 1.3.0.
    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_BROADCASTING_SCHEME)
        .propertyId(new PropertyId<>(NearableProperty.MODE_SEL))
        .customReadHandler(new CustomReadHandler<NearableMode>() {
          @Override
          public void read(DeviceConnectionInternal connection,
                           PropertyDescriptor<NearableMode> propertyDescriptor,
                           final SettingCallback<NearableMode> callback) {
            connection.readProperty(new PropertyId<>(NearableProperty.MODE_SEL), new Protocol.ReadCallback() {
              @Override
              public void onSuccess(byte[] data) {
                // The first byte is compared with each known mode's id narrowed to a byte, in the
                // order NEARABLE, IBEACON, EDDYSTONE_URL. A byte that matches none of them is
                // reported as a failure, not mapped to a default mode.
                if (data[0] == (byte) NearableMode.NEARABLE.id) {
                  callback.onSuccess(NearableMode.NEARABLE);
                } else if (data[0] == (byte) NearableMode.IBEACON.id) {
                  callback.onSuccess(NearableMode.IBEACON);
                } else if (data[0] == (byte) NearableMode.EDDYSTONE_URL.id) {
                  callback.onSuccess(NearableMode.EDDYSTONE_URL);
                } else {
                  callback.onFailure(new DeviceConnectionException("Unknown broadcasting scheme."));
                }
              }

              @Override
              public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
              }
            });
          }
        })
        .customWriteHandler(new CustomWriteHandler<NearableMode>() {
          @Override
          public void write(DeviceConnectionInternal connection,
                            PropertyDescriptor<NearableMode> propertyDescriptor,
                            NearableMode value,
                            final CustomWriteHandlerCallback callback) {
            // The payload comes from the mode's own toByteArray. Unlike the conditional
            // broadcasting writer, this handler rejects no value before writing.
            connection.writeProperty(new PropertyId<>(NearableProperty.MODE_SEL), value.toByteArray(),
                new Protocol.WriteCallback() {
                  @Override
                  public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
                    callback.onSuccess();
                  }

                  @Override
                  public void onFailure(DeviceConnectionException exception) {
                    callback.onFailure(exception);
                  }
                });
          }
        })
        .availableFrom(new Version(1, 3, 0))
        .build());

    // The remaining entries are plain converter mappings for interval, transmit power, Eddystone
    // URL, major, minor and UUID. Major and minor both use UINT16_CONVERTER, and only the
    // Eddystone URL shares the scheme's 1.3.0 starting version.
    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_INTERVAL)
        .propertyId(new PropertyId<>(NearableProperty.ADV_INT))
        .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_TX_POWER)
        .propertyId(new PropertyId<>(NearableProperty.TX_POWER))
        .converter(BasicTypesConverters.TRANSMIT_POWER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_EDDYSTONE_URL)
        .propertyId(new PropertyId<>(NearableProperty.EDDY_URL))
        .converter(BasicTypesConverters.STICKER_EDDYSTONE_URL_CONVERTER)
        .availableFrom(new Version(1, 3, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_MAJOR)
        .propertyId(new PropertyId<>(NearableProperty.MAJOR))
        .converter(BasicTypesConverters.UINT16_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_MINOR)
        .propertyId(new PropertyId<>(NearableProperty.MINOR))
        .converter(BasicTypesConverters.UINT16_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());

    propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_UUID)
        .propertyId(new PropertyId<>(NearableProperty.PUUID))
        .converter(BasicTypesConverters.UUID_CONVERTER)
        .availableFrom(new Version(1, 0))
        .build());
  }
}
