/*
 * Reports a rejected setting value, building its message either from the setting id and the bad
 * value or from the message of an ErrorCode.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class InvalidSettingValueException extends DeviceConnectionException {
    public <T> InvalidSettingValueException(SettingId<T> settingId, T badValue) {
        super("Invalid value " + badValue + " for " + settingId);
    }

    public InvalidSettingValueException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}
