/*
 * Reads a mesh report from a connected device in chunks: the report property is read again and
 * again, each chunk appended, until a null or empty chunk arrives, and then the whole list goes to
 * the callback. Chunks are gathered by recursion, one read per callback, so reads stay strictly
 * sequential.
 */
package com.estimote.mgmtsdk.feature.settings

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds

class MeshSettings internal constructor(private val builder: DeviceSettingBuilder) {

    fun readNearablesScanReport(callback: NearablesScanReportCallback) {
        readReport(callback, emptyList())

    }

    private fun readReport(
        callback: NearablesScanReportCallback,
        accumulatedData: List<ByteArray>
    ) {
        builder.connection.get().readProperty(DevicePropertyIds.MESH_REPPORT_DATA,
            object : Protocol.ReadCallback {
                override fun onSuccess(data: ByteArray?) {
                    if (newDataAreAvailable(data)) {
                        // The non-null assertion holds because newDataAreAvailable has already
                        // rejected null.
                        tryToLoadNextChunk(callback, accumulatedData, data!!)
                    } else {
                        callback.onSuccess(accumulatedData)
                    }
                }

                override fun onFailure(exception: DeviceConnectionException) {
                    // A failure on any chunk drops the chunks read so far and reports only the
                    // error.
                    callback.onError(exception)
                }
            })
    }

    private fun tryToLoadNextChunk(
        callback: NearablesScanReportCallback,
        accumulatedData: List<ByteArray>,
        data: ByteArray
    ) {
        readReport(callback, accumulatedData + listOf(data))
    }

    private fun newDataAreAvailable(data: ByteArray?) = data != null && data.isNotEmpty()

    interface NearablesScanReportCallback {
        fun onSuccess(data: List<ByteArray>)
        fun onError(cause: Throwable)
    }
}
