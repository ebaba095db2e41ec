// Replaces com.estimote.managemet_sdk.configuration_manager.SyncableDevice (an outside library)
// and the syncing it does.
package com.estimote.managemet_sdk.configuration_manager

import android.os.Handler
import android.os.Looper
import com.estimote.cloud_plugin.management.HttpManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * A device found by [ConfigurationManager] that can take what the cloud holds for it.
 */
interface SyncableDevice {

    /**
     * Writes the cloud's mesh message and pending commands into the device, then confirms.
     */
    fun syncWithCloud(callback: SyncableDeviceCallback)

    /**
     * Writes the cloud's mesh message into the device, then confirms.
     */
    fun syncMeshMessageBuffer(callback: SyncableDeviceCallback)

    interface SyncableDeviceCallback {
        fun onCompleted()
        fun onError(cause: Throwable)
    }
}

/**
 * Syncs one device (full hex id) with the cloud: fetches the mesh message of the mesh holding it
 * and writes it through the LegacySettingsManager (saveMeshMessageToDevice), then, for
 * syncWithCloud, fetches the mesh's pending commands (the cloud takes them off its queue) and
 * writes them one after another (saveCommand), then confirms the message's settings version for
 * the device (lowercase id) to the cloud. A device in no mesh has nothing to sync and completes
 * at once. Writes and the callback run on the main looper; the first failure goes to onError.
 * The cloud is the one ManagementCloudFactory built, which also serves these two device calls.
 */
internal class CloudSyncableDevice(private val deviceId: String, private val setup: ManagementSDK.Setup) : SyncableDevice {

    override fun syncWithCloud(callback: SyncableDevice.SyncableDeviceCallback) = sync(true, callback)

    override fun syncMeshMessageBuffer(callback: SyncableDevice.SyncableDeviceCallback) = sync(false, callback)

    private fun sync(withCommands: Boolean, callback: SyncableDevice.SyncableDeviceCallback) {
        val cloud = setup.managementCloud as HttpManagementCloud
        val settings = setup.legacySettingsManager
        cloud.getMeshMessage(deviceId)
            .observeOn(mainThread)
            .flatMapCompletable { message ->
                settings.saveMeshMessageToDevice(message).ignoreElement()
                    .andThen(if (withCommands) saveCommands() else Completable.complete())
                    .andThen(cloud.confirmMeshSettings(listOf(
                        MeshSettingsConfirmationRequest(deviceId.lowercase(), message.settingsVersion.toInt())))
                        .ignoreElements())
            }
            .observeOn(mainThread)
            .subscribe({ callback.onCompleted() }, { callback.onError(it) })
    }

    private fun saveCommands() =
        (setup.managementCloud as HttpManagementCloud).getPendingCommands(deviceId)
            .observeOn(mainThread)
            .flatMap { Observable.fromIterable(it) }
            .concatMapCompletable { setup.legacySettingsManager.saveCommand(it) }

    private companion object {
        val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
    }
}
