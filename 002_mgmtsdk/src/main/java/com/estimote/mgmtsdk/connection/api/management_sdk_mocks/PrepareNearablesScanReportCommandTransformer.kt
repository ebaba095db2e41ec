/*
 * Encodes the "PREPARE_NEARABLES_SCAN_REPORT" command string as a two-byte payload for the
 * PREPARE_MESH_REPORT_COMMAND property.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import java.nio.ByteBuffer
import java.nio.ByteOrder

class PrepareNearablesScanReportCommandTransformer : LegacySettingTransformer {

    override val propertyId: PropertyId<out Any> = DevicePropertyIds.PREPARE_MESH_REPORT_COMMAND

    /**
     * The input value is ignored. The payload is the SCAN_NEARABLES_RESULT property id cut to 16
     * bits and written little-endian, so an id of 0x0102 gives the bytes 02 01.
     */
    override fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray {
        return ByteBuffer
                .allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(DevicePropertyIds.SCAN_NEARABLES_RESULT.id.toShort()).array()
    }

    override fun canHandle(data: Any?): Boolean = data != null && data is String && data == "PREPARE_NEARABLES_SCAN_REPORT"
}
