/*
 * Built by fromCloudException for a 403 cloud response; it keeps the device id and names it in the
 * message.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.utils.DeviceId;

public class NotOwnerException extends DeviceConnectionException {
    private final DeviceId deviceId;

    public NotOwnerException(DeviceId deviceId) {
        super("Device " + deviceId.toString() + " does not belong to user.");
        this.deviceId = deviceId;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }
}
