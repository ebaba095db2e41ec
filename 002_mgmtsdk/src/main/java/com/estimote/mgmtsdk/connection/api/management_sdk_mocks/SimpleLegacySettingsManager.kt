/*
 * Applies cloud-sent legacy settings to a connected device. A mesh message goes through a fixed
 * chain: read the device's mesh buffer size, check that the message fits, write it through the
 * save handler, write the new settings version, then return the original message. A failure at any
 * step stops the later ones. Plain string commands are routed to the first transformer that
 * accepts them and are written through the same save handler.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.connection.protocol.packet.Packet
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.InvalidPropertiesFormatException

class SimpleLegacySettingsManager(
    private val deviceConnection: DeviceConnection,
    private val devicePropertySaveHandler: DevicePropertySaveHandler,
    private val transformers: List<LegacySettingTransformer>,
) : LegacySettingsManager {
    override fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage> =
        givenDeviceMaxMessageCapacity()
            .isBigEnoughToHoldMeshMessage(message.data)
            .saveMeshMessageToDevice(message.data)
            .bumpMeshSettingsVersion(message.settingsVersion)
            .emitCloudMeshMessage(message)

    /**
     * Only the first transformer whose canHandle accepts the command is used, so list order
     * decides between overlapping transformers.
     */
    override fun saveCommand(command: String): Completable {

        lateinit var completable: Completable
        val transformer = transformers.firstOrNull { transformer -> transformer.canHandle(command) }
        if (transformer != null) {
            completable = devicePropertySaveHandler.save(transformer.propertyId, transformer.toBytes(command))
        } else {
            // An unrecognised command is logged and reported as completed, without any write to
            // the device.
            L.w("Cannot save command: $command")
            completable = Completable.complete()
        }
        return completable
    }


    /**
     * Reads the buffer size property once per subscription and decodes its first two bytes as a
     * little-endian short.
     */
    private fun givenDeviceMaxMessageCapacity(): Single<Short> =
        Single.create { emitter ->
            deviceConnection.readProperty(
                DevicePropertyIds.REG_ID_MESH_MSG_BUFF_MAX_SIZE,
                object : Protocol.ReadCallback {
                    override fun onSuccess(data: ByteArray?) {
                        // Little-endian order means the bytes 0x00 0x02 decode to 512.
                        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short.let {
                            emitter.onSuccess(it)
                        }
                    }

                    override fun onFailure(exception: DeviceConnectionException?) {
                        // A null exception from the callback is replaced so that subscribers still
                        // receive an error.
                        emitter.onError(exception ?: UnknownError("Unknown error occurred"))
                    }
                })
        }


    private fun Single<Short>.isBigEnoughToHoldMeshMessage(meshMessage: ByteArray) =
        flatMapCompletable { maxBufferSize ->
            Completable.create { emitter ->
                if (maxBufferSize >= meshMessage.size) {
                    emitter.onComplete()
                } else {
                    // Completable.create catches this throw and delivers it as onError, so the
                    // save and version steps never run.
                    throw InvalidPropertiesFormatException("There is on enough space on target device")
                }
            }
        }

    /**
     * andThen subscribes to the save only after the size check has completed.
     */
    private fun Completable.saveMeshMessageToDevice(meshMessage: ByteArray) =
        andThen(devicePropertySaveHandler.save(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA, meshMessage))

    private fun Completable.bumpMeshSettingsVersion(settingsVersion: Long) =
        andThen(CompletableSource { emitter ->
            deviceConnection.writeProperty(
                DevicePropertyIds.MESH_SETTINGS_VERSION,
                newMeshSettingsVersionBytes(settingsVersion),
                object : Protocol.WriteCallback {
                    // Completes whatever chunk statuses the device returns, unlike the chunked
                    // save handler.
                    override fun onSuccess(chunkStatuses: MutableSet<out Packet.StatusType>) {
                        emitter.onComplete()
                    }

                    override fun onFailure(exception: DeviceConnectionException) {
                        emitter.onError(exception)
                    }
                })
        })

    /**
     * The version is cut to its low 32 bits and written little-endian, so 258 becomes the bytes 02
     * 01 00 00.
     */
    private fun newMeshSettingsVersionBytes(settingsVersion: Long) =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(settingsVersion.toInt()).array()

    private fun Completable.emitCloudMeshMessage(messageBody: CloudMeshMessage) =
        toSingle {
            messageBody
        }


}
