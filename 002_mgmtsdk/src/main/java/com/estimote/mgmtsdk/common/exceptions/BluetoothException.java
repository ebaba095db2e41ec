/*
 * Turns a GATT failure into a connection exception that keeps both the GATT error value and the
 * numeric status code for callers to inspect.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.connection.gatt.GattError;

public class BluetoothException extends DeviceConnectionException {

    private final GattError gattError;
    private final int errorCode;

    public BluetoothException(GattError gattError, int errorCode) {
        // Both values go into the message, so a log line that shows only the message still holds
        // the GATT status and its code.
        super("GATT status " + gattError + " code: " + errorCode);
        this.gattError = gattError;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public GattError getGattError() {
        return gattError;
    }
}
