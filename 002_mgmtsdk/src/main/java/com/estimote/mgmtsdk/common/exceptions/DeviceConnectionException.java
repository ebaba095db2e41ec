/*
 * Serves as the base exception for device connection failures and turns cloud errors into the
 * matching subclass. fromCloudException switches on the cloud error code: -1 and 404 give plain
 * exceptions, 400 tries to read the body as settings errors, and 401 and 403 map to the
 * authentication and ownership exceptions.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.google.gson.JsonSyntaxException;

/**
 * Thrown in case of any connection error.
 */
public class DeviceConnectionException extends Exception {
    public DeviceConnectionException() {
    }

    public DeviceConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceConnectionException(Throwable throwable) {
        super(throwable);
    }

    public static DeviceConnectionException fromCloudException(DeviceId deviceId, EstimoteCloudException exception) {
        switch (exception.errorCode) {
            case -1:
                return new DeviceConnectionException("Network status", exception);

            case 400:
                // can be a Settings Error, try to unmarshall it
                try {
                    // A body that is not valid settings JSON throws JsonSyntaxException, which
                    // leaves the switch and falls to the generic server message below rather than
                    // ending the call.
                    DeviceSettingsErrors errors = InternalEstimoteCloud.createCommonGsonAdapter().fromJson(exception.body, DeviceSettingsErrors.class);
                    return new DeviceConfigurationException(errors);
                } catch (JsonSyntaxException e) {
                    // if we failed to unmarshall - just fall back to the generic server error
                    break;
                }

            case 401:
                return new DeviceAuthenticationException("Cloud authorization status");

            case 403:
                return new NotOwnerException(deviceId);

            case 404:
                return new DeviceConnectionException("Device not found");
        }

        // Reached for unlisted codes and for 400 bodies that cannot be parsed; for example, code
        // 500 with body "x" yields "Server status 500: x", with the cloud exception kept as the
        // cause.
        return new DeviceConnectionException(String.format("Server status %d: %s", exception.errorCode, exception.body), exception);
    }
}
