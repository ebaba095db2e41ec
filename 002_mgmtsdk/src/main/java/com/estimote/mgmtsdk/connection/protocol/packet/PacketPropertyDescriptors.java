/*
 * Builds, once at class load, one static list of PropertyDescriptor entries, each tying a
 * SettingId to the device property it is read from or written to, the converter applied to that
 * property, and the Version passed to availableFrom. Most entries are the same builder chain of
 * setting, property id, converter and version, so adding a setting means adding one more chain.
 * Two entries differ. The conditional-broadcasting entry has no property id or converter; its
 * handlers spread one enum value over two boolean device properties through nested asynchronous
 * write and read callbacks, and they ask the live connection whether motion-only advertising is
 * available. The NFC entry uses one NfcReadWriteHandler, built over four record properties, as
 * both its reader and its writer.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.nfc.internal.NfcReadWriteHandler;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Has no instance state or methods; all of its content is the static list below, filled by the
 * static initializer before any code can read the field.
 */
public class PacketPropertyDescriptors {

    /**
     * Assigned exactly once, in the static block, so it is fully populated as soon as the class is
     * initialized; entries sit in the order of the add calls below.
     */
    public static final List<PropertyDescriptor> propertyDescriptorList;

    static {
        // Raw PropertyDescriptor elements let descriptors of different value types share one list;
        // each add below appends one descriptor built by a fresh builder chain.
        propertyDescriptorList = new ArrayList<PropertyDescriptor>();
        // The first five entries report firmware and hardware identity, and all five pass
        // Version(2, 2) to availableFrom; the two version numbers go through VERSION_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BOOTLOADER_VERSION)
                .propertyId(DevicePropertyIds.BOOTLOADER_VERSION)
                .converter(BasicTypesConverters.VERSION_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_VERSION)
                .propertyId(DevicePropertyIds.APPLICATION_VERSION)
                .converter(BasicTypesConverters.VERSION_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        // Hardware version and the two commit-hash entries after it use STRING_CONVERTER, unlike
        // the bootloader and application versions above.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.HARDWARE_VERSION)
                .propertyId(DevicePropertyIds.HARDWARE_VERSION)
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BOOTLOADER_GIT_COMMIT_HASH)
                .propertyId(DevicePropertyIds.BOOTLOADER_GIT_COMMIT_HASH)
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_GIT_COMMIT_HASH)
                .propertyId(DevicePropertyIds.APPLICATION_GIT_COMMIT_HASH)
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        // The setting is named CONNECTIVITY_TX_POWER but the device property is ESTIMOTE_TX_POWER,
        // so trace it on the wire by the DevicePropertyIds name. TRANSMIT_POWER is also the
        // converter of every later tx-power entry in this list.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.CONNECTIVITY_TX_POWER)
                .propertyId(DevicePropertyIds.ESTIMOTE_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 1))
                .build());

        // ADVERTISING_INTERVAL_CONVERTER is reused by the generic advertiser, Eddystone, iBeacon,
        // location, telemetry and mesh interval entries below.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.CONNECTIVITY_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.ESTIMOTE_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        // The scheduled-advertising pair both pass Version(4, 3); the enable flag is a boolean,
        // while the period has its own SCHEDULED_ADVERTISING_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.SCHEDULED_ADVERTISING_ENABLE)
                .propertyId(DevicePropertyIds.SCHEDULED_ADVERTISING_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.SCHEDULED_ADVERTISING_PERIOD)
                .propertyId(DevicePropertyIds.SCHEDULED_ADVERTISING_PERIOD)
                .converter(BasicTypesConverters.SCHEDULED_ADVERTISING_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        // The offset uses BasicTypesConverters.TEMPERATURE_OFFSET, a different converter from the
        // BeaconPropertyConverters.TEMPERATURE used for the temperature reading further down.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_OFFSET)
                .propertyId(DevicePropertyIds.TEMPERATURE_OFFSET)
                .converter(BasicTypesConverters.TEMPERATURE_OFFSET)
                .availableFrom(new Version(2, 2))
                .build());

        // This descriptor sets no propertyId or converter. Its custom handlers read and write two
        // device properties, FLIP_TO_SLEEP_ENABLE and MOTION_ONLY_ADVERTISING, and map their pair
        // of flags to a single ConditionalBroadcasting value.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.CONDITIONAL_BROADCASTING)
                .customWriteHandler(new CustomWriteHandler<ConditionalBroadcasting>() {

                    // Turns the enum value into two flags, rejects MOTION_ONLY where the
                    // connection lacks that setting, then writes flip-to-sleep and, where
                    // motion-only is available, writes motion-only as a second step. The caller's
                    // callback is completed exactly once on every path shown.
                    @Override
                    public void write(final DeviceConnectionInternal connection,
                                      PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor,
                                      ConditionalBroadcasting value,
                                      final CustomWriteHandler.CustomWriteHandlerCallback callback) {
                        // Declared final and assigned in every branch, including default, so that
                        // both are definitely assigned and can be captured by the anonymous write
                        // callbacks below.
                        final boolean flipToSleepValue, motionOnlyValue;

                        // Switching on the enum means a null value throws NullPointerException
                        // here, before any property is written.
                        switch (value) {

                            // OFF clears both flags, so the device gets a 0 byte for each
                            // property.
                            case OFF:
                                flipToSleepValue = false;
                                motionOnlyValue = false;
                                break;
                            // FLIP_TO_SLEEP sets only the flip flag. Example: this value writes
                            // {1} to FLIP_TO_SLEEP_ENABLE, then {0} to MOTION_ONLY_ADVERTISING
                            // when that setting is available.
                            case FLIP_TO_SLEEP:
                                flipToSleepValue = true;
                                motionOnlyValue = false;
                                break;
                            // MOTION_ONLY sets only the motion flag, which is why the availability
                            // check below matters only for this case.
                            case MOTION_ONLY:
                                flipToSleepValue = false;
                                motionOnlyValue = true;
                                break;
                            // Any other enum constant is written exactly like OFF, with both flags
                            // cleared.
                            default:
                                flipToSleepValue = false;
                                motionOnlyValue = false;
                        }

                        // The check runs after the mapping but before any write, so an unsupported
                        // MOTION_ONLY request leaves the device untouched. OFF and FLIP_TO_SLEEP
                        // pass on such firmware and end up writing only the flip byte.
                        if (!connection
                                .isSettingAvailable(SettingId.MOTION_ONLY_ADVERTISING_ENABLE) &&
                                value == ConditionalBroadcasting.MOTION_ONLY) {
                            // Fails through the callback with an UnsupportedSettingException
                            // naming MOTION_ONLY_ADVERTISING_ENABLE; the return keeps the write
                            // path below from running as well.
                            callback.onFailure(new UnsupportedSettingException(SettingId
                                    .MOTION_ONLY_ADVERTISING_ENABLE));
                            // Motion Only setting is not available on this FW version
                            return;
                        }

                        // The flip flag is always written first, as a single byte of 1 or 0; the
                        // motion-only write is started only from inside this write's success
                        // callback.
                        connection.writeProperty(DevicePropertyIds.FLIP_TO_SLEEP_ENABLE,
                                new byte[]{(byte) (flipToSleepValue ? 1 : 0)}, new Protocol.WriteCallback() {

                                    // The chunk statuses are not inspected; reaching onSuccess
                                    // alone is what moves the handler to the second step.
                                    @Override
                                    public void onSuccess(Set<Packet.StatusType> chunkStatuses) {

                                        // Availability is queried again on the connection rather
                                        // than reused from above. For OFF and FLIP_TO_SLEEP this
                                        // answer decides whether a second write happens at all.
                                        if (connection
                                                .isSettingAvailable(SettingId.MOTION_ONLY_ADVERTISING_ENABLE)) {

                                            // Nesting the second write in the first write's
                                            // callback keeps the two writes strictly sequential,
                                            // so this handler never has both in flight at once.
                                            connection.writeProperty(DevicePropertyIds.MOTION_ONLY_ADVERTISING,
                                                    new byte[]{(byte) (motionOnlyValue ? 1 : 0)}, new Protocol.WriteCallback() {

                                                        @Override
                                                        public void onSuccess(Set<Packet
                                                                .StatusType> chunkStatuses) {

                                                            // Success is reported only after both property
                                                            // writes have completed.
                                                            callback.onSuccess();
                                                        }

                                                        @Override
                                                        public void onFailure(DeviceConnectionException exception) {

                                                            // A failure at this step is passed on unchanged; by
                                                            // this point the flip-to-sleep byte has already been
                                                            // written.
                                                            callback.onFailure(exception);
                                                        }
                                                    });

                                        } else {

                                            // Firmware without motion-only advertising completes
                                            // after the single flip-to-sleep write.
                                            callback.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void onFailure(DeviceConnectionException exception) {

                                        // When the first write fails, its exception goes straight
                                        // to the caller and the motion-only write is never
                                        // attempted.
                                        callback.onFailure(exception);
                                    }
                                });
                    }
                })
                .customReadHandler(new CustomReadHandler<ConditionalBroadcasting>() {

                    // Reads the flip flag, then, where motion-only is available, the motion flag,
                    // and maps the pair to an enum value. The reads are nested so that the first
                    // flag is in hand when the second arrives.
                    @Override
                    public void read(final DeviceConnectionInternal connection,
                                     PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor,
                                     final SettingCallback<ConditionalBroadcasting> callback) {

                            // The flip-to-sleep property is read first on every path, whatever the
                            // firmware supports.
                            connection.readProperty(DevicePropertyIds.FLIP_TO_SLEEP_ENABLE,
                                    new Protocol.ReadCallback() {

                                        @Override
                                        public void onSuccess(byte[] data) {

                                            // Only the first byte is looked at, and any nonzero
                                            // value counts as enabled; for example {2} reads as
                                            // true and {0} as false.
                                            final boolean flipToSleepValue = data[0] != 0;

                                            // Same availability query the write handler uses; it
                                            // decides between the two-flag mapping and the
                                            // flip-only mapping below.
                                            if (connection.isSettingAvailable(
                                                    SettingId.MOTION_ONLY_ADVERTISING_ENABLE)) {

                                                // The second read is issued from inside the first
                                                // one's callback, so flipToSleepValue, being final,
                                                // can be used when the motion-only byte arrives.
                                                connection.readProperty(DevicePropertyIds.MOTION_ONLY_ADVERTISING,
                                                        new Protocol.ReadCallback() {

                                                            @Override
                                                            public void onSuccess(byte[] data) {

                                                                // Decoded by the same rule as the flip byte: the
                                                                // first byte, nonzero meaning enabled.
                                                                final boolean motionOnlyEnabledValue =
                                                                        data[0] != 0;

                                                                // Pairs map as (flip, motion): (true, false) gives
                                                                // FLIP_TO_SLEEP, (false, true) gives MOTION_ONLY,
                                                                // (false, false) gives OFF, and (true, true) falls
                                                                // through to failure.
                                                                if (flipToSleepValue && !motionOnlyEnabledValue) {

                                                                    callback.onSuccess(
                                                                            ConditionalBroadcasting
                                                                                    .FLIP_TO_SLEEP);

                                                                } else if (!flipToSleepValue && motionOnlyEnabledValue) {

                                                                    // Motion-only enabled with flip-to-sleep off is
                                                                    // reported as MOTION_ONLY.
                                                                    callback.onSuccess(
                                                                            ConditionalBroadcasting
                                                                                    .MOTION_ONLY);

                                                                } else if (!flipToSleepValue && !motionOnlyEnabledValue) {

                                                                    // Both flags off is reported as OFF, the same result
                                                                    // the write handler produces for OFF and for its
                                                                    // default branch.
                                                                    callback.onSuccess(
                                                                            ConditionalBroadcasting
                                                                                    .OFF);

                                                                } else {

                                                                    // No enum value stands for both flags being set, so
                                                                    // that pair is reported as a
                                                                    // DeviceConnectionException carrying a message
                                                                    // instead of a value.
                                                                    callback.onFailure(
                                                                            new DeviceConnectionException(
                                                                                    "Flip-to-Sleep and Motion-Only" +
                                                                                            "-Advertising cannot be " +
                                                                                            "both enabled"));
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(DeviceConnectionException
                                                                                          exception) {

                                                                // An error reading the motion-only property is
                                                                // passed to the caller unchanged, and the flip value
                                                                // already read is discarded.
                                                                callback.onFailure(exception);
                                                            }
                                                        });

                                            } else {

                                                // Without motion-only support only two results are
                                                // possible, decided by the flip byte alone;
                                                // MOTION_ONLY is never returned on this path.
                                                if (flipToSleepValue) {

                                                    callback.onSuccess(ConditionalBroadcasting.FLIP_TO_SLEEP);

                                                } else {

                                                    callback.onSuccess(ConditionalBroadcasting.OFF);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(DeviceConnectionException exception) {

                                            // If the first read fails, the motion-only read is
                                            // never issued and the caller gets this exception.
                                            callback.onFailure(exception);
                                        }
                                    });
                    }
                })
                .availableFrom(new Version(2, 2))
                .build());

        // UINT32_ZERO_CONVERTER is shared with the mesh settings version and mesh network id
        // entries further down.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MOTION_ONLY_ADVERTISING_DELAY)
                .propertyId(DevicePropertyIds.MOTION_ONLY_ADVERTISING_DELAY)
                .converter(BasicTypesConverters.UINT32_ZERO_CONVERTER)
                .availableFrom(new Version(4, 8))
                .build());

        // Exposes the same FLIP_TO_SLEEP_ENABLE property the conditional-broadcasting handlers
        // use, as a plain boolean; reading or writing through this entry does not go through that
        // enum mapping.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.FLIP_TO_SLEEP_ENABLE)
                .propertyId(DevicePropertyIds.FLIP_TO_SLEEP_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        // The setting MOTION_ONLY_ADVERTISING_ENABLE maps to property MOTION_ONLY_ADVERTISING;
        // this SettingId is the one the conditional-broadcasting handlers pass to
        // isSettingAvailable.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MOTION_ONLY_ADVERTISING_ENABLE)
                .propertyId(DevicePropertyIds.MOTION_ONLY_ADVERTISING)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 4))
                .build());

        // A plain boolean flag, stored through BOOLEAN_CONVERTER like every other enable flag in
        // this list.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.SMART_POWER_MODE_ENABLE)
                .propertyId(DevicePropertyIds.SMART_POWER_MODE_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        // Both battery readings use BeaconPropertyConverters; the voltage entry passes Version(2,
        // 2), while the percentage entry after it passes Version(4, 5).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BATTERY_VOLTAGE_VALUE)
                .propertyId(DevicePropertyIds.BATTERY_VOLTAGE_VALUE)
                .converter(BeaconPropertyConverters.BATTERY_VOLTAGE_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BATTERY_PERCENTAGE_VALUE)
                .propertyId(DevicePropertyIds.BATTERY_PERCENTAGE_VALUE)
                .converter(BeaconPropertyConverters.BATTERY_PERCENTAGE_CONVERTER)
                .availableFrom(new Version(4, 5))
                .build());

        // Passes Version(1, 9), the lowest version used in this list, which is shared only with
        // the iBeacon block.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_VALUE)
                .propertyId(DevicePropertyIds.TEMPERATURE_VALUE)
                .converter(BeaconPropertyConverters.TEMPERATURE)
                .availableFrom(new Version(1, 9))
                .build());

        // The light reading uses AMBIENT_LIGHT, while the dark-to-sleep threshold below has its
        // own AMBIENT_LIGHT_THRESHOLD converter; the reading passes Version(4, 2) and the two
        // dark-to-sleep entries pass Version(4, 1).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.AMBIENT_LIGHT_VALUE)
                .propertyId(DevicePropertyIds.AMBIENT_LIGHT_VALUE)
                .converter(BasicTypesConverters.AMBIENT_LIGHT)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.DARK_TO_SLEEP_ENABLE)
                .propertyId(DevicePropertyIds.DARK_TO_SLEEP_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.DARK_TO_SLEEP_THRESHOLD)
                .propertyId(DevicePropertyIds.DARK_TO_SLEEP_THRESHOLD)
                .converter(BasicTypesConverters.AMBIENT_LIGHT_THRESHOLD)
                .availableFrom(new Version(4, 1))
                .build());

        // Motion detection and motion state are both booleans and pass Version(2, 1).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MOTION_DETECTION_ENABLE)
                .propertyId(DevicePropertyIds.MOTION_DETECTION_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(2, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MOTION_STATE)
                .propertyId(DevicePropertyIds.MOTION_STATE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(2, 1))
                .build());

        // The uptime value uses UINT16_CONVERTER, the same converter as the iBeacon major and
        // minor.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.UPTIME_IN_SECONDS)
                .propertyId(DevicePropertyIds.UPTIME_IN_SECONDS)
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        // The setting UTC_TIME maps to property UTC_TIME_IN_SECONDS and has its own
        // UTC_TIME_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.UTC_TIME)
                .propertyId(DevicePropertyIds.UTC_TIME_IN_SECONDS)
                .converter(BasicTypesConverters.UTC_TIME_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        // The GPIO settings map to ESTIGPIO-prefixed property ids. The four pin configs share
        // GPIO_CONFIG and differ only in the pin number in their names.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_NUMBER_0_CONFIG)
                .propertyId(DevicePropertyIds.ESTIGPIO_NUMBER_0_CONFIG)
                .converter(BasicTypesConverters.GPIO_CONFIG)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_NUMBER_1_CONFIG)
                .propertyId(DevicePropertyIds.ESTIGPIO_NUMBER_1_CONFIG)
                .converter(BasicTypesConverters.GPIO_CONFIG)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_NUMBER_2_CONFIG)
                .propertyId(DevicePropertyIds.ESTIGPIO_NUMBER_2_CONFIG)
                .converter(BasicTypesConverters.GPIO_CONFIG)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_NUMBER_3_CONFIG)
                .propertyId(DevicePropertyIds.ESTIGPIO_NUMBER_3_CONFIG)
                .converter(BasicTypesConverters.GPIO_CONFIG)
                .availableFrom(new Version(4, 2))
                .build());

        // Port data goes through BYTE_CONVERTER, while the interrupt entry after it is a boolean;
        // all of this GPIO group passes Version(4, 2).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_PORT_DATA)
                .propertyId(DevicePropertyIds.ESTIGPIO_PORT_DATA)
                .converter(BasicTypesConverters.BYTE_CONVERTER)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GPIO_INTERRUPT_ENABLE)
                .propertyId(DevicePropertyIds.ESTIGPIO_INTERRUPT_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 2))
                .build());

        // One of two entries whose Version has three parts; the 4, 13, 1 arguments are passed
        // separately to the Version constructor.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.REFLECT_GPIO_0_STATE_ON_LED)
                .propertyId(DevicePropertyIds.REFLECT_GPIO_0_STATE_ON_LED)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 13, 1))
                .build());

        // Generic advertiser instances 0, 1 and 2 each get the same four entries: an enable
        // boolean, TRANSMIT_POWER, ADVERTISING_INTERVAL_CONVERTER and DATA_CONVERTER for the
        // payload, all passing Version(4, 1).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ENABLE)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_0_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA)
                .converter(BasicTypesConverters.DATA_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        // Instance 1 follows the same four-entry pattern as instance 0, changing only the index in
        // the setting and property names.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ENABLE)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_1_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA)
                .converter(BasicTypesConverters.DATA_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        // Instance 2 completes the set; a further instance would need the same four add calls with
        // matching SettingId and DevicePropertyIds constants.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ENABLE)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_2_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA)
                .propertyId(DevicePropertyIds.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA)
                .converter(BasicTypesConverters.DATA_CONVERTER)
                .availableFrom(new Version(4, 1))
                .build());

        // Eddystone entries start here. The MAC, UID, URL and TLM entries pass Version(3, 1),
        // their tx-power entries pass Version(4, 4), and the EID group passes Version(4, 3), apart
        // from its tx power.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_MAC)
                .propertyId(DevicePropertyIds.EDDYSTONE_MAC)
                .converter(BasicTypesConverters.MAC_ADDRESS_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ENABLE)
                .propertyId(DevicePropertyIds.EDDYSTONE_UID_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.EDDYSTONE_UID_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_TX_POWER)
                .propertyId(DevicePropertyIds.EDDYSTONE_UID_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 4))
                .build());

        // Namespace and instance ids use the beacon-specific EDDYSTONE_NAMESPACE and
        // EDDYSTONE_INSTANCE converters instead of a generic data converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_NAMESPACE_ID)
                .propertyId(DevicePropertyIds.EDDYSTONE_UID_NAMESPACE_ID)
                .converter(BeaconPropertyConverters.EDDYSTONE_NAMESPACE)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_INSTANCE_ID)
                .propertyId(DevicePropertyIds.EDDYSTONE_UID_INSTANCE_ID)
                .converter(BeaconPropertyConverters.EDDYSTONE_INSTANCE)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ENABLE)
                .propertyId(DevicePropertyIds.EDDYSTONE_URL_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.EDDYSTONE_URL_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_TX_POWER)
                .propertyId(DevicePropertyIds.EDDYSTONE_URL_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 4))
                .build());

        // EDDYSTONE_URL is also the converter of LINK_NETWORK_DOMAIN_NAME near the end of the
        // list.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_DATA)
                .propertyId(DevicePropertyIds.EDDYSTONE_URL_DATA)
                .converter(BeaconPropertyConverters.EDDYSTONE_URL)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_ENABLE)
                .propertyId(DevicePropertyIds.EDDYSTONE_TLM_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(3, 1))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_TX_POWER)
                .propertyId(DevicePropertyIds.EDDYSTONE_TLM_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 4))
                .build());

        // EID entries pass Version(4, 3); the identity key has its own IDENTITY_KEY_CONVERTER, and
        // the rotation scaler shares ROTATION_PERIOD with the iBeacon secure UUID scaler.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_EID_ENABLE)
                .propertyId(DevicePropertyIds.EDDYSTONE_EID_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_EID_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.EDDYSTONE_EID_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_EID_IDENTITY_KEY)
                .propertyId(DevicePropertyIds.EDDYSTONE_EID_IDENTITY_KEY)
                .converter(BasicTypesConverters.IDENTITY_KEY_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
                .propertyId(DevicePropertyIds.EDDYSTONE_EID_ROTATION_PERIOD_SCALER)
                .converter(BasicTypesConverters.ROTATION_PERIOD)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_EID_TX_POWER)
                .propertyId(DevicePropertyIds.EDDYSTONE_EID_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 4))
                .build());

        // The iBeacon block passes Version(1, 9) for every entry except the secure UUID rotation
        // scaler, which passes Version(4, 2).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_MAC)
                .propertyId(DevicePropertyIds.IBEACON_MAC)
                .converter(BasicTypesConverters.MAC_ADDRESS_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_TX_POWER)
                .propertyId(DevicePropertyIds.IBEACON_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_ENABLE)
                .propertyId(DevicePropertyIds.IBEACON_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.IBEACON_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        // The regular UUID and the motion UUID below both use UUID_CONVERTER, while major and
        // minor use UINT16_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_UUID)
                .propertyId(DevicePropertyIds.IBEACON_UUID)
                .converter(BasicTypesConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_MOTION_UUID)
                .propertyId(DevicePropertyIds.IBEACON_MOTION_UUID)
                .converter(BasicTypesConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_MAJOR)
                .propertyId(DevicePropertyIds.IBEACON_MAJOR)
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_MINOR)
                .propertyId(DevicePropertyIds.IBEACON_MINOR)
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_SECURE_UUID_ENABLE)
                .propertyId(DevicePropertyIds.IBEACON_SECURE_UUID_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        // Same ROTATION_PERIOD converter as the Eddystone EID scaler, but this entry passes a
        // later Version(4, 2) than the rest of the iBeacon block.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
                .propertyId(DevicePropertyIds.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
                .converter(BasicTypesConverters.ROTATION_PERIOD)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.IBEACON_MOTION_UUID_ENABLE)
                .propertyId(DevicePropertyIds.IBEACON_MOTION_UUID_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        // The LOCATION_* settings map to INDOOR_* device property ids, so the two groups of names
        // need to be kept matched by hand.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LOCATION_TX_POWER)
                .propertyId(DevicePropertyIds.INDOOR_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LOCATION_EN)
                .propertyId(DevicePropertyIds.INDOOR_EN)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LOCATION_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.INDOOR_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(2, 2))
                .build());

        // The telemetry packet gets the same MAC, tx power, enable and interval quartet as the
        // other packet types, all passing Version(4, 3).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TELEMETRY_MAC)
                .propertyId(DevicePropertyIds.TELEMETRY_MAC)
                .converter(BasicTypesConverters.MAC_ADDRESS_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TELEMETRY_TX_POWER)
                .propertyId(DevicePropertyIds.TELEMETRY_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TELEMETRY_EN)
                .propertyId(DevicePropertyIds.TELEMETRY_EN)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.TELEMETRY_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.TELEMETRY_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 3))
                .build());

        // EVENT_LOG_COUNT and EVENT_LOG map to ESTILOG-prefixed property ids; the count has its
        // own EVENTLOG_COUNT converter, while the log entries pass through DATA_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EVENT_LOG_COUNT)
                .propertyId(DevicePropertyIds.ESTILOG_EVENT_COUNT)
                .converter(BasicTypesConverters.EVENTLOG_COUNT)
                .availableFrom(new Version(4, 2))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EVENT_LOG)
                .propertyId(DevicePropertyIds.ESTILOG_EVENT)
                .converter(BasicTypesConverters.DATA_CONVERTER)
                .availableFrom(new Version(4, 2))
                .build());

        // The three Eddystone configuration service entries pass Version(4, 6); the enable and
        // modified flags are booleans and the lock code uses ECS_LOCK_CODE_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
                .propertyId(DevicePropertyIds.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 6))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
                .propertyId(DevicePropertyIds.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 6))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
                .propertyId(DevicePropertyIds.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE)
                .converter(BasicTypesConverters.ECS_LOCK_CODE_CONVERTER)
                .availableFrom(new Version(4, 6))
                .build());

        // A single handler instance is created here, inside the static block, and given the four
        // NFC record property ids in order along with the number 64; the NFC descriptor below uses
        // this same object for reads and writes.
        final NfcReadWriteHandler nfcReadWriteHandler = new NfcReadWriteHandler(
                new PropertyId[]{
                        DevicePropertyIds.NFC_DATA_RECORD_1,
                        DevicePropertyIds.NFC_DATA_RECORD_2,
                        DevicePropertyIds.NFC_DATA_RECORD_3,
                        DevicePropertyIds.NFC_DATA_RECORD_4,
                },
                64);

        // The descriptor still names NFC_DATA_RECORD_1, the first id in the handler's array, and
        // sets NFC_DATA_CONVERTER alongside the custom handlers, passing Version(4, 5).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NFC_DATA)
                .propertyId(DevicePropertyIds.NFC_DATA_RECORD_1)
                .customWriteHandler(nfcReadWriteHandler)
                .customReadHandler(nfcReadWriteHandler)
                .converter(BasicTypesConverters.NFC_DATA_CONVERTER)
                .availableFrom(new Version(4, 5))
                .build());

        // The setting SHAKE_TO_CONNECT_ENABLE maps to property SHAKE_TO_CONFIGURE_ENABLE, and
        // NEAR_TO_CONNECT_ENABLE below maps to AUTOCONNECT_ENABLE.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.SHAKE_TO_CONNECT_ENABLE)
                .propertyId(DevicePropertyIds.SHAKE_TO_CONFIGURE_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEAR_TO_CONNECT_ENABLE)
                .propertyId(DevicePropertyIds.AUTOCONNECT_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        // The pressure reading has its own PRESSURE_VALUE_CONVERTER and passes Version(4, 5).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.PRESSURE_VALUE)
                .propertyId(DevicePropertyIds.PRESSURE_VALUE)
                .converter(BasicTypesConverters.PRESSURE_VALUE_CONVERTER)
                .availableFrom(new Version(4, 5))
                .build());


        // The setting MESH_SETTINGS_SYNC_ENABLE maps to property MESH_ENABLE. Version(4, 10)
        // passes minor 10 as a separate int, so it is a different argument from Version(4, 1).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_SETTINGS_SYNC_ENABLE)
                .propertyId(DevicePropertyIds.MESH_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        // Mesh tx power and interval pass Version(4, 13), later than the other mesh entries at 4,
        // 10 and 4, 11.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_TX_POWER)
                .propertyId(DevicePropertyIds.MESH_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 13))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.MESH_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(4, 13))
                .build());

        // Settings version and network id share UINT32_ZERO_CONVERTER with the motion-only
        // advertising delay, while the settings list has its own MESH_SETTINGS_LIST_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_SETTINGS_VERSION)
                .propertyId(DevicePropertyIds.MESH_SETTINGS_VERSION)
                .converter(BasicTypesConverters.UINT32_ZERO_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_SETTINGS_LIST)
                .propertyId(DevicePropertyIds.MESH_SETTINGS_LIST)
                .converter(BasicTypesConverters.MESH_SETTINGS_LIST_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_NET_ID)
                .propertyId(DevicePropertyIds.MESH_NET_ID)
                .converter(BasicTypesConverters.UINT32_ZERO_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        // The mesh network key uses MESH_KEY_CONVERTER and the hop count after it uses
        // UINT8_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_NET_KEY)
                .propertyId(DevicePropertyIds.MESH_NET_KEY)
                .converter(BasicTypesConverters.MESH_KEY_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_HOP_COUNT)
                .propertyId(DevicePropertyIds.MESH_HOP_COUNT)
                .converter(BasicTypesConverters.UINT8_CONVERTER)
                .availableFrom(new Version(4, 10))
                .build());

        // The firmware sync enable flag and the propagate command are both booleans and pass
        // Version(4, 11).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_FIRMWARE_SYNC_ENABLE)
                .propertyId(DevicePropertyIds.MESH_FIRMWARE_SYNC_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 11))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_FIRMWARE_PROPAGATE_CMD)
                .propertyId(DevicePropertyIds.MESH_FIRMWARE_PROPAGATE_CMD)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 11))
                .build());

        // The setting MESH_NEARABLES_SCAN_ENABLE maps to property NEARABLES_SCAN_ENABLE and passes
        // the three-part Version(4, 13, 2).
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MESH_NEARABLES_SCAN_ENABLE)
                .propertyId(DevicePropertyIds.NEARABLES_SCAN_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 13, 2))
                .build());


        // Every entry in the link network group passes Version(4, 7); MAC, tx power and enable
        // follow the pattern of the other packet types.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_MAC)
                .propertyId(DevicePropertyIds.LINK_NETWORK_MAC)
                .converter(BasicTypesConverters.MAC_ADDRESS_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_TX_POWER)
                .propertyId(DevicePropertyIds.LINK_NETWORK_TX_POWER)
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(4, 7))
                .build());

        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_ENABLE)
                .propertyId(DevicePropertyIds.LINK_NETWORK_ENABLE)
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        // This interval entry uses UINT16_CONVERTER rather than ADVERTISING_INTERVAL_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_ADVERTISING_INTERVAL)
                .propertyId(DevicePropertyIds.LINK_NETWORK_ADVERTISING_INTERVAL)
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        // The measurement period is a single value through BYTE_CONVERTER.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_MEASUREMENT_PERIOD)
                .propertyId(DevicePropertyIds.LINK_NETWORK_MEASUREMENT_PERIOD)
                .converter(BasicTypesConverters.BYTE_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        // The domain name is stored through the same EDDYSTONE_URL converter as the Eddystone URL
        // data.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_DOMAIN_NAME)
                .propertyId(DevicePropertyIds.LINK_NETWORK_DOMAIN_NAME)
                .converter(BeaconPropertyConverters.EDDYSTONE_URL)
                .availableFrom(new Version(4, 7))
                .build());

        // The setting LINK_NETWORK_WEB_LINK_ID maps to property LINK_NETWORK_LINK_ID and uses
        // UINT32_CONVERTER, not the zero variant used for mesh values.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.LINK_NETWORK_WEB_LINK_ID)
                .propertyId(DevicePropertyIds.LINK_NETWORK_LINK_ID)
                .converter(BasicTypesConverters.UINT32_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());

        // Last entry added; when the static block ends after it, the list is complete, and
        // magnetometer calibration data goes through its own BeaconPropertyConverters converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.MAGNETOMETER_CALIBRATION_DATA)
                .propertyId(DevicePropertyIds.MAGNETOMETER_CALIBRATION_DATA)
                .converter(BeaconPropertyConverters.MAGNETOMETER_CALIBRATION_DATA_CONVERTER)
                .availableFrom(new Version(4, 7))
                .build());
    }
}
