/*
 * Marks a connection failure caused by authentication; its four constructors only pass the message
 * and cause through to DeviceConnectionException and add no state of their own.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class DeviceAuthenticationException extends DeviceConnectionException {
    public DeviceAuthenticationException() {
    }

    public DeviceAuthenticationException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceAuthenticationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceAuthenticationException(Throwable throwable) {
        super(throwable);
    }
}
