package com.estimote.mgmtsdk.common.exceptions;

/**
 * Thrown when the device is not supported
 */
public class UnsupportedDeviceException extends DeviceConnectionException {
    /**
     * The message is passed through unchanged; no device reference is kept.
     */
    public UnsupportedDeviceException(String message) {
        super(message);
    }
}
