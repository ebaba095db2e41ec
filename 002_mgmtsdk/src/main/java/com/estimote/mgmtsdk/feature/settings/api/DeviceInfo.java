/*
 * Builds the settings a caller can read or change for one connected device, each from a fresh
 * builder taken from the shared DeviceSettingBuilder and keyed by a SettingId. The three version
 * settings use the builder's default read and are read-only. Every other setting reads from the
 * Estimote Cloud through InternalEstimoteCloud, and the writable ones also write there, using the
 * device id from the connection passed to the handler; all of these are marked alwaysAvailable. A
 * write sends a new Device that carries only the identifier and the one shadow field being
 * changed, and it reports the value the caller passed rather than anything from the cloud reply.
 * Cloud errors are wrapped in DeviceConnectionException, and each writable setting adds a
 * validator that rejects null.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import android.location.Location;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.mgmtsdk.common.errors.ValidationError;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.ValueValidator;
import com.estimote.mgmtsdk.feature.settings.WriteHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A class describing an Estimote device. Methods return {@link DeviceSetting} objects
 * which expose getters and setter methods.
 */
public class DeviceInfo {

    /**
     * Shared by every method here, including those of the inner IndoorLocation; each call to
     * newBuilder starts a separate setting.
     */
    private final DeviceSettingBuilder builder;

    /**
     * Nothing is read or sent on construction; each method builds a new setting object on every
     * call.
     */
    public DeviceInfo(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /**
     * Information about firmware version (read-only).
     */
    public ReadableDeviceSetting<Version> firmware() {
        // Uses the builder's default read for APPLICATION_VERSION instead of a custom handler, and
        // builds it read-only.
        return builder.newBuilder(SettingId.APPLICATION_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /**
     * Information about hardware version (read-only).
     */
    public ReadableDeviceSetting<String> hardware() {
        // Same pattern as firmware(), but the value comes back as a plain String rather than a
        // Version.
        return builder.newBuilder(SettingId.HARDWARE_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /**
     * Information about bootloader version (read-only).
     */
    public ReadableDeviceSetting<Version> bootloader() {
        // Same default read as firmware(), keyed by BOOTLOADER_VERSION.
        return builder.newBuilder(SettingId.BOOTLOADER_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /**
     * Information about device color - it's read from device's Estimote Cloud account,
     * so an Internet connection is needed.
     */
    public ReadableDeviceSetting<String> color() {
        // Read-only setting with a custom read handler; it has no write handler or validator.
        return builder.newBuilder(SettingId.COLOR)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                        // Only the color field of the returned Device is passed on; the rest of
                        // the settings reply is dropped.
                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                callback.onSuccess(response.color);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                // Wraps the cloud exception so that callers of every setting here
                                // see one failure type.
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .alwaysAvailable()
                .buildReadOnly();

    }

    /**
     * Information about current device's owner - it's read from device's Estimote Cloud
     * account, so an Internet connection is needed.
     */
    public ReadableDeviceSetting<String> owner() {
        // Read-only; this reads the owner endpoint, while the other cloud settings here read
        // getDeviceSettings.
        return builder.newBuilder(SettingId.OWNER)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(ReadableDeviceSetting<String> setting, DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                        InternalEstimoteCloud.getInstance().getDeviceOwner(connection.getDevice().deviceId, new CloudCallback<DeviceOwner>() {

                            @Override
                            public void success(DeviceOwner response) {
                                // Passes on the owner's email from the data field of the reply.
                                callback.onSuccess(response.data.email);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .alwaysAvailable()
                .buildReadOnly();
    }

    /**
     * Information about device's development mode - it's read from and written to
     * Estimote Cloud, so an Internet connection is needed.
     */
    public DeviceSetting<Boolean> developmentMode() {
        // Readable and writable, so build() is used instead of buildReadOnly(), together with a
        // write handler and a validator.
        return builder.newBuilder(SettingId.DEVELOPMENT_MODE)
                .read(new ReadHandler<Boolean>() {
                    @Override
                    public void read(ReadableDeviceSetting<Boolean> setting, DeviceConnectionInternal connection, final SettingCallback<Boolean> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                // A missing shadow or a missing developmentMode value reads as
                                // false, so this setting never reports null on success. For
                                // example, a reply with shadow null gives false.
                                callback.onSuccess(getDevelopmentModeValue(response));
                            }

                            private boolean getDevelopmentModeValue(Device response) {
                                return response.shadow != null && response.shadow.developmentMode != null ? response.shadow.developmentMode : false;
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<Boolean>() {
                    @Override
                    public void write(ReadableDeviceSetting<Boolean> setting, DeviceConnectionInternal connection,
                                      CloudSyncEngine syncEngine, final Boolean value, final SettingCallback<Boolean> callback) {

                        // The Device sent holds only the identifier and a shadow with
                        // developmentMode set; no other field is filled from the current cloud
                        // state here.
                        final Device device = new Device();
                        device.identifier = connection.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        device.shadow.developmentMode = value;

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                // Success reports the value that was written, not one taken from
                                // the cloud reply.
                                callback.onSuccess(value);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .customValueValidation(new ValueValidator<Boolean>() {
                    @Override
                    public void isValid(Boolean value, PropertyDescriptor<Boolean> propertyDescriptor, DeviceSetting.ValidationCallback validationCallback) {
                        // Only null is rejected, so both true and false pass. A passing value
                        // still carries a ValidationError, with code 0 and an empty message.
                        if (value == null) {
                            validationCallback.onSuccess(false, new ValidationError(0, "Device development mode cannot be empty."));
                            return;
                        }
                        validationCallback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();

    }

    /**
     * Read-only form factor taken from the cloud settings reply; it has no write handler.
     */
    public ReadableDeviceSetting<String> formFactor() {
        return builder.newBuilder(SettingId.FORM_FACTOR)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                callback.onSuccess(response.formFactor);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .alwaysAvailable()
                .buildReadOnly();

    }

    /**
     * Contains the information about a physical location (latitude, longitude, accuracy),
     * read from and written to Estimote Cloud.
     */
    public DeviceSetting<Location> geoLocation() {
        // Readable and writable; the read builds an Android Location from the cloud shadow, and
        // the write turns a Location back into a shadow location.
        return builder.newBuilder(SettingId.GEO_LOCATION)
                .read(new ReadHandler<Location>() {
                    @Override
                    public void read(ReadableDeviceSetting<Location> setting, DeviceConnectionInternal connection, final SettingCallback<Location> callback) {

                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {

                                // A Location is built only when status, shadow and the shadow's
                                // location are all present. Otherwise the read still succeeds, but
                                // with null.
                                if (response.status != null && response.shadow != null && response.shadow.location != null) {
                                    // The provider name is the string "estimote" and the speed is
                                    // set to 0; only the coordinates and the optional accuracy
                                    // come from the cloud record.
                                    Location location = new Location("estimote");
                                    location.setLatitude(response.shadow.location.latitude);
                                    location.setLongitude(response.shadow.location.longitude);
                                    location.setSpeed(0);

                                    // Accuracy is copied only when the cloud stored one; it
                                    // arrives as a Double and is narrowed to float.
                                    if (response.shadow.location.accuracy != null) {
                                        location.setAccuracy(response.shadow.location.accuracy.floatValue());
                                    }

                                    callback.onSuccess(location);
                                } else {
                                    callback.onSuccess(null);
                                }

                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .write(new WriteHandler<Location>() {
                    @Override
                    public void write(ReadableDeviceSetting<Location> setting, DeviceConnectionInternal connection,
                                      CloudSyncEngine syncEngine, final Location value, final SettingCallback<Location> callback) {

                        final Device device = new Device();
                        device.identifier = connection.getDevice().deviceId;
                        device.shadow = new Device.Shadow();

                        // Accuracy is always sent, widened from the Location's float to a Double.
                        // For example, a getAccuracy() of 5.0f is stored as 5.0.
                        device.shadow.location = new Device.Location();
                        device.shadow.location.latitude = value.getLatitude();
                        device.shadow.location.longitude = value.getLongitude();
                        device.shadow.location.accuracy = Double.valueOf(value.getAccuracy());

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                // Reports the caller's Location instance, not a value rebuilt from
                                // the reply.
                                callback.onSuccess(value);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .customValueValidation(new ValueValidator<Location>() {
                    @Override
                    public void isValid(Location value, PropertyDescriptor<Location> propertyDescriptor, DeviceSetting.ValidationCallback validationCallback) {


                        // Null is the only location rejected; any coordinates pass, including 0,0.
                        if (value == null) {
                            validationCallback.onSuccess(false, new ValidationError(0, "Device location cannot be empty."));
                            return;
                        }

                        validationCallback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();

    }

    /**
     * Device name value is read and written using Estimote Cloud, so an Internet connection is
     * required.
     */
    public DeviceSetting<String> name() {
        // Readable and writable device name stored in the cloud shadow.
        return builder.newBuilder(SettingId.NAME)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(ReadableDeviceSetting<String> setting, DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                // A missing shadow reads as null, and a shadow with no name set
                                // also gives null.
                                if (response.shadow != null) {
                                    callback.onSuccess(response.shadow.name);
                                } else {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<String>() {
                    @Override
                    public void write(ReadableDeviceSetting<String> setting, DeviceConnectionInternal connection,
                                      CloudSyncEngine syncEngine, final String value, final SettingCallback<String> callback) {

                        // Only the name field is set in the shadow sent to the cloud.
                        final Device device = new Device();
                        device.identifier = connection.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        device.shadow.name = value;

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                callback.onSuccess(value);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .customValueValidation(new ValueValidator<String>() {
                    @Override
                    public void isValid(String value, PropertyDescriptor<String> propertyDescriptor, DeviceSetting.ValidationCallback validationCallback) {


                        // Null and the empty string fail. A name of only spaces, such as " ",
                        // passes because the value is not trimmed.
                        if (value == null || value.equals("")) {
                            validationCallback.onSuccess(false, new ValidationError(0, "Device name cannot be empty."));
                            return;
                        }

                        validationCallback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();

    }

    /**
     * Tags reach callers as a Set but are kept as a List in the cloud Device.
     */
    public DeviceSetting<Set<String>> tags() {
        return builder.newBuilder(SettingId.TAGS)
                .read(new ReadHandler<Set<String>>() {
                    @Override
                    public void read(ReadableDeviceSetting<Set<String>> setting, DeviceConnectionInternal connection, final SettingCallback<Set<String>> callback) {

                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                if (response.shadow != null) {
                                    // The tags are copied into a LinkedHashSet, which drops
                                    // duplicates and keeps the cloud's order, so ["a","b","a"]
                                    // becomes {a, b}. A missing tag list gives an empty set, while
                                    // a missing shadow gives null.
                                    callback.onSuccess(response.shadow.tags != null ? new LinkedHashSet<>(response.shadow.tags) : new LinkedHashSet<String>());
                                } else {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .write(new WriteHandler<Set<String>>() {
                    @Override
                    public void write(ReadableDeviceSetting<Set<String>> setting, DeviceConnectionInternal connection,
                                      CloudSyncEngine syncEngine, final Set<String> value, final SettingCallback<Set<String>> callback) {

                        // As with the other writes, the shadow sent carries only the field being
                        // changed, here the tags.
                        final Device device = new Device();
                        device.identifier = connection.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        // Converted to an ArrayList for the Device shadow; an empty set is sent as
                        // an empty list.
                        device.shadow.tags = new ArrayList<>(value);

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {

                            @Override
                            public void success(Device response) {
                                // The same Set instance passed in is reported back on success.
                                callback.onSuccess(value);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .customValueValidation(new ValueValidator<Set<String>>() {
                    @Override
                    public void isValid(Set<String> value, PropertyDescriptor<Set<String>> propertyDescriptor, DeviceSetting.ValidationCallback validationCallback) {


                        // Only null fails; an empty set passes.
                        if (value == null) {
                            validationCallback.onSuccess(false, new ValidationError(0, "Device tags cannot be empty."));
                            return;
                        }

                        validationCallback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();

    }

    /**
     * Groups the indoor location settings. As an inner class it uses the enclosing DeviceInfo's
     * builder, and it is reached through the indoorLocation field.
     */
    public class IndoorLocation {

        /**
         * Name of the device's indoor location, read from Estimote Cloud.
         */
        public ReadableDeviceSetting<String> name() {
            // Read-only. It needs status, shadow and the shadow's indoorLocation all present;
            // otherwise it succeeds with null.
            return builder.newBuilder(SettingId.INDOOR_LOCATION_NAME)
                    .read(new ReadHandler<String>() {
                        @Override
                        public void read(ReadableDeviceSetting<String> setting, DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                            InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                                @Override
                                public void success(Device response) {
                                    if (response.status != null && response.shadow != null && response.shadow.indoorLocation != null) {
                                        callback.onSuccess(response.shadow.indoorLocation.name);
                                    } else {
                                        callback.onSuccess(null);
                                    }
                                }

                                @Override
                                public void failure(EstimoteCloudException e) {
                                    callback.onFailure(new DeviceConnectionException(e));
                                }
                            });

                        }
                    })
                    .alwaysAvailable()
                    .buildReadOnly();

        }

        /**
         * Identifier of the device's indoor location, read from Estimote Cloud.
         */
        public ReadableDeviceSetting<String> id() {
            // Same checks as name() above, but it passes on the indoor location's id. Neither
            // setting has a write handler.
            return builder.newBuilder(SettingId.INDOOR_LOCATION_ID)
                    .read(new ReadHandler<String>() {
                        @Override
                        public void read(ReadableDeviceSetting<String> setting, DeviceConnectionInternal connection, final SettingCallback<String> callback) {

                            InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId, new CloudCallback<Device>() {

                                @Override
                                public void success(Device response) {

                                    if (response.status != null && response.shadow != null && response.shadow.indoorLocation != null) {
                                        callback.onSuccess(response.shadow.indoorLocation.id);
                                    } else {
                                        callback.onSuccess(null);
                                    }
                                }

                                @Override
                                public void failure(EstimoteCloudException e) {
                                    callback.onFailure(new DeviceConnectionException(e));
                                }
                            });

                        }
                    })
                    .alwaysAvailable()
                    .buildReadOnly();

        }

    }

    /**
     * Information about device's indoor location (read-only) - it's read from Estimote Cloud,
     * so an Internet connection is needed.
     */
    public final IndoorLocation indoorLocation = new IndoorLocation();

}
