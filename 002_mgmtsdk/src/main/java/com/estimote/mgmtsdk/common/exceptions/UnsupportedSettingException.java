/*
 * Reports an unsupported setting; it keeps the SettingId for callers and names it in the exception
 * message, so a handler can tell which setting failed.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class UnsupportedSettingException extends DeviceConnectionException {

    private final SettingId settingId;

    public UnsupportedSettingException(SettingId settingId) {
        super("Unsupported setting " + settingId);
        this.settingId = settingId;
    }

    public SettingId getSettingId() {
        return settingId;
    }
}
