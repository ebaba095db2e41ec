/*
 * Signals an operation that timed out; it carries no message, cause or extra state.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class TimeoutOperationException extends DeviceConnectionException {
}
