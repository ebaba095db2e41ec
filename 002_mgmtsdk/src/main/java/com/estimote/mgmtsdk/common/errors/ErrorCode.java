package com.estimote.mgmtsdk.common.errors;

/**
 * Pairs a numeric code with a message; InvalidSettingValueException reads only the message.
 */
public interface ErrorCode {

    /**
     * @return Error code
     */
    public int getCode();

    /**
     * @return Error message. It might also contain some additional arguments if needed.
     */
    public String getMessage();
}
