/*
 * Contract for gateway state shared between use cases: pending settings versions per device, mesh
 * commands queued and exposed as a stream, and settings versions recorded as applied per mesh.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable

interface LocalDataStore {
    fun setToBeConfirmedDeviceIdToSettingsVersionMapping(deviceId: String, settingsVersion: Int)
    fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int?
    fun queueMeshCommand(command: MeshCommand)
    fun onMeshCommandQueued(): Observable<MeshCommand>
    fun setMeshSettingsVersionApplied(meshId: Long, settingsVersion: Int)
    fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int): Boolean
}
