/*
 * Pairs an Estimote exception with an integer error code that is fixed at construction and read
 * through a public final field; four negative constants name the predefined codes.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.common.exception.EstimoteException;

public class EstimoteDeviceException extends EstimoteException {

    public static final int ERROR_CODE_BEACON_NOT_AUTHORIZED = -1;
    public static final int ERROR_CODE_BEACON_CONNECTION_FAILED = -2;
    public static final int ERROR_CODE_SERVER_GENERIC = -3;
    public static final int ERROR_CODE_INVALID_VALUE = -4;

    public final int errorCode;

    public EstimoteDeviceException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, String detailMessage, Exception previous) {
        super(detailMessage, previous);
        this.errorCode = errorCode;
    }

    public EstimoteDeviceException(int errorCode, Exception previous) {
        // With no detail message given, one is built from the code, so code -2 gives the message
        // "Error code -2" alongside the wrapped cause.
        super(String.format("Error code %d", errorCode), previous);
        this.errorCode = errorCode;
    }
}
