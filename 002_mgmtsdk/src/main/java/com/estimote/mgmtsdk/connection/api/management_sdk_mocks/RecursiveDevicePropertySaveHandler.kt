/*
 * Writes a byte array to one device property in chunks of at most 64 bytes, one write at a time.
 * save wraps the work in a Completable, saveData picks the next chunk size and writeDataToDevice
 * sends that chunk. The write's success callback calls saveData again with the advanced offset.
 * The same emitter is carried through every chunk until the device's statuses end the save with
 * completion or an error.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.Packet
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import javax.inject.Inject

class RecursiveDevicePropertySaveHandler @Inject constructor(
    private val deviceConnection: DeviceConnection,
) : DevicePropertySaveHandler {

    /**
     * Upper bound on bytes per writeProperty call; numberOfBytesToBeSavedInSingleWrite never
     * returns more than this.
     */
    private val MAX_SINGLE_WRITE_SIZE = 64

    /**
     * Nothing is written until subscription, and each subscription starts again from offset 0.
     */
    override fun save(propertyId: PropertyId<out Any>, data: ByteArray): Completable =
        Completable.create { emitter -> saveData(propertyId, data, 0, emitter)}

    private fun saveData(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, emitter: CompletableEmitter) {
        // Chunks are at most 64 bytes, so 150 bytes go out as 64, 64 and 22, and exactly 64 left
        // goes as one chunk. Empty data writes nothing and completes at once.
        numberOfBytesToBeSavedInSingleWrite(messageData, startPosition)
            .takeIf { it > 0 }
            ?.let { toSaveBytesCount ->
                writeDataToDevice(propertyId, messageData, startPosition, toSaveBytesCount, emitter)
            } ?: emitter.onComplete()
    }

    private fun writeDataToDevice(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, toSaveBytesCount: Int, emitter: CompletableEmitter) {
        // copyOfRange takes a half-open range, so start 64 with count 64 sends bytes 64 through
        // 127.
        deviceConnection.writeProperty(propertyId, messageData.copyOfRange(startPosition, startPosition + toSaveBytesCount), object : Protocol.WriteCallback {
            override fun onSuccess(chunkStatuses: MutableSet<out Packet.StatusType>) {
                // The device asks for more data while chunks remain: send the next chunk
                if (chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount < messageData.size) {
                    saveData(propertyId, messageData, startPosition + toSaveBytesCount, emitter)
                } else if (chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount >= messageData.size) {
                    emitter.onError(DeviceConnectionException("Got ESTI_ERR_WAITING_FOR_MORE status but all bytes already sent"))
                } else if (chunkStatuses.contains(Packet.StatusType.NO_ERRORS) && startPosition + toSaveBytesCount >= messageData.size) {
                    emitter.onComplete()
                } else {
                    // Reached when the device reports neither status, or reports NO_ERRORS while
                    // bytes remain, such as after the first 64 of 150 bytes.
                    emitter.onError(DeviceConnectionException("Looks like device do not want more data while there are still some to be sent"))
                }
            }

            override fun onFailure(exception: DeviceConnectionException) {
                // A transport failure on any chunk ends the whole save, and no later chunks are
                // sent.
                emitter.onError(exception)
            }
        })
    }

    /**
     * Yields the smaller of the remaining count and 64: 150 left gives 64, 22 left gives 22, and 0
     * left gives 0.
     */
    private fun numberOfBytesToBeSavedInSingleWrite(messageData: ByteArray, startPosition: Int) =
        if (totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData, startPosition)) MAX_SINGLE_WRITE_SIZE
        else totalBytesLeftToBeSaved(messageData, startPosition)

    /**
     * Because of >=, exactly 64 remaining takes the 64 branch, which equals the remaining count
     * anyway.
     */
    private fun totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData: ByteArray, startPosition: Int) =
        totalBytesLeftToBeSaved(messageData, startPosition) >= MAX_SINGLE_WRITE_SIZE

    private fun totalBytesLeftToBeSaved(messageData: ByteArray, startPosition: Int) =
        messageData.size - startPosition
}
