/*
 * Contract for encoding a legacy setting value into the bytes of the property named by propertyId,
 * where canHandle reports which values it accepts.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

interface LegacySettingTransformer {

    fun <SETTING_TYPE> toBytes(data: SETTING_TYPE): ByteArray

    fun canHandle(data: Any?): Boolean

    val propertyId: PropertyId<out Any>
}
