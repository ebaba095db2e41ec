/*
 * Abstraction for writing the raw bytes of a single device property, with completion or failure
 * reported through an RxJava Completable.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import io.reactivex.Completable

interface DevicePropertySaveHandler {

    fun save(propertyId: PropertyId<out Any>, data: ByteArray): Completable
}
