package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;

/**
 * Thrown after failed configuration during the connection process
 */
public class DeviceConfigurationException extends DeviceConnectionException {
    private DeviceSettingsErrors errors;

    /**
     * Create a {@link DeviceConfigurationException} exception with specified {@link DeviceSettingsErrors}
     * which describes invalid device settings.
     */
    public DeviceConfigurationException(DeviceSettingsErrors errors) {
        // The message is the settings errors as JSON, from the common Gson adapter, so the details
        // survive where only getMessage is read.
        super(InternalEstimoteCloud.createCommonGsonAdapter().toJson(errors));
        this.errors = errors;
    }

    /**
     * Returns {@link DeviceSettingsErrors} for this exception.
     */
    public DeviceSettingsErrors getErrors() {
        return errors;
    }
}
