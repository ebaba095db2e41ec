/*
 * Maps the exact command string START_UWB_RANGING onto the start-UWB property, and declines any
 * other value or null. toBytes ignores its argument and always yields the single byte 0x01.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

class StartUwbCommandTransformer : LegacySettingTransformer {
    override val propertyId: PropertyId<out Any> = DevicePropertyIds.REG_ID_START_UWB_COMMAND

    override fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray {
        return byteArrayOf(0x01)
    }

    override fun canHandle(data: Any?): Boolean {
        return data != null && data is String && data == "START_UWB_RANGING"

    }
}
