/*
 * Holds an immutable code and message pair reported through the ErrorCode interface; values are
 * stored as given, with no check, so the message may be null.
 */
package com.estimote.mgmtsdk.common.errors;

/**
 * The outcome of checking a setting value: code and message of a refused value, or code 0 with
 * an empty message for an accepted one.
 */
public class ValidationError implements ErrorCode {

    private final int code;
    private final String message;

    public ValidationError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
