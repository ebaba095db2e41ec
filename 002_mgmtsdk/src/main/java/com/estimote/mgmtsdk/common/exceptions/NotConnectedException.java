/*
 * Signals that an operation was tried on a device with no open connection; it names the device id
 * in the message and keeps the device for getDevice.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

public class NotConnectedException extends DeviceConnectionException {
    private ConfigurableDevice device;

    public NotConnectedException(ConfigurableDevice device) {
        super("Not connected to " + device.deviceId);
        this.device = device;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }
}
