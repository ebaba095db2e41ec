/*
 * Keeps gateway state only in process memory: settings versions per device that await
 * confirmation, a live stream of queued mesh commands, and the mesh and version pairs already
 * applied.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class InMemoryLocalDataStorage : LocalDataStore {
    private val toBeConfirmedDeviceIdToSettingsVersionMapping: MutableMap<String, Int> = mutableMapOf()
    /**
     * A BehaviorSubject replays the latest command to each new subscriber, so a subscriber that
     * arrives after a command was queued still receives the most recent one.
     */
    private val commandSubject: BehaviorSubject<MeshCommand> = BehaviorSubject.create()
    /**
     * Pairs compare by value, so adding the same mesh id and version twice leaves a single entry.
     */
    private val syncedMeshSettingsVersions = LinkedHashSet<Pair<Long, Int>>()

    override fun setToBeConfirmedDeviceIdToSettingsVersionMapping(
        deviceId: String,
        settingsVersion: Int
    ) {
        toBeConfirmedDeviceIdToSettingsVersionMapping[deviceId] = settingsVersion
    }

    override fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int? {
        // Returns null when the device has nothing pending; the entry is removed, so a second pop
        // for the same id also gives null.
        return toBeConfirmedDeviceIdToSettingsVersionMapping.remove(deviceId)
    }

    override fun queueMeshCommand(command: MeshCommand) {
        commandSubject.onNext(command)
    }

    override fun onMeshCommandQueued(): Observable<MeshCommand> {
        return commandSubject.share()
    }

    override fun setMeshSettingsVersionApplied(meshId: Long, settingsVersion: Int) {
        syncedMeshSettingsVersions.add(meshId to settingsVersion)
    }

    override fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int): Boolean {
        return (meshId to settingsVersion) in syncedMeshSettingsVersions
    }
}
