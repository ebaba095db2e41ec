// Replaces com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager (an outside
// library).
package com.estimote.internal_plugins_api.legacy_settings

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Writes what the cloud holds for a mesh into one connected device.
 */
interface LegacySettingsManager {

    fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage>

    fun saveCommand(command: String): Completable
}
