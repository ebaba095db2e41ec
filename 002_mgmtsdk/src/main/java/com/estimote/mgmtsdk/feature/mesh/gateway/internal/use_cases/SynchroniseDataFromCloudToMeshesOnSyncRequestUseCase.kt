/*
 * Turns each sync-buffer request from the mesh trigger into queued sync commands for the meshes
 * the cloud reports. execute builds a single Rx chain. Each request fetches the cloud mesh list,
 * and each mesh's settings version is then loaded and paired with its id and device ids. Every
 * resulting MeshData is queued in the local store as a SyncMeshMessageBufferCommand. A failed list
 * fetch yields no meshes, and a failed version fetch drops only that mesh. The returned handler
 * disposes the subscription, which stops any further requests from being processed.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable

internal class SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
        private val actionsTrigger: MeshActionsTrigger,
        private val managementCloud: ManagementCloud,
        private val dataStorage: LocalDataStore
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        // Nothing runs until andEnqueueSynchronizationRequest subscribes, so each call to execute
        // starts its own independent subscription to the trigger.
        return whenRequestToResynchronizeMeshesArrive()
                .getAllMeshesConfiguredOnCloud()
                .loadSettingsVersion()
                .retryIfSomethingBadHappened()
                .andEnqueueSynchronizationRequest()
    }

    private fun whenRequestToResynchronizeMeshesArrive(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> {
        return actionsTrigger.onSyncMeshBufferRequest()
    }

    private fun Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest>.getAllMeshesConfiguredOnCloud(): Observable<CloudMeshConfig> {
        // flatMap merges inner streams, so meshes from overlapping requests may interleave.
        // Mapping a list error to an empty list keeps the outer trigger stream from terminating.
        return this.flatMap {
            managementCloud.getMeshesList()
                    .onErrorResumeNext { _: Throwable -> Observable.just(emptyList()) }
                    .flatMapIterable { it }
        }
    }

    private fun Observable<CloudMeshConfig>.loadSettingsVersion(): Observable<MeshData> {
        // The destructuring relies on the component order of CloudMeshConfig. An empty fallback
        // means the map below never runs for that mesh, so no command is queued for it.
        return this.flatMap { (meshId, deviceIds) ->
            managementCloud.getMeshSettingsVersion(meshId)
                    .onErrorResumeNext { _: Throwable ->
                        Observable.empty<CloudMeshSettingsVersion>()
                    }
                    .map { result -> MeshData(result.settingsVersion, meshId, deviceIds) }
        }
    }

    // Always resubscribes, no matter how many attempts failed before.
    private fun <T> Observable<T>.retryIfSomethingBadHappened(): Observable<T> {
        // The resubscription covers the whole upstream, including the trigger subscription itself,
        // so processing resumes on the next sync request.
        return retry { i: Int, t: Throwable ->
            L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Applying retry policy due to $t, ${t.message}. Retry count: $i")
            true
        }
    }

    private fun Observable<MeshData>.andEnqueueSynchronizationRequest(): GatewayUseCase.UseCaseExecutionHandler {
        // The lambdas are passed here as fields. onNext does the real work by queueing the
        // command, while the error and completion callbacks only log.
        val disposable = this.subscribe(onMeshSynchronizationRequestProcessSuccess, onMeshSynchronizationRequestProcessFailed, onMeshSynchronizationRequestProcessCompleted)

        return SimpleUseCaseExecutionHandler {
            disposable.dispose()
        }
    }

    private val onMeshSynchronizationRequestProcessSuccess: (MeshData) -> Unit = { meshData: MeshData ->
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Adding SyncMeshMessageBufferCommand to queue")

        dataStorage.queueMeshCommand(SyncMeshMessageBufferCommand(meshData.meshId, meshData.settingsVersion, meshData.deviceIds))
    }

    val onMeshSynchronizationRequestProcessFailed: (Throwable) -> Unit = { throwable: Throwable ->
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - ERROR occurred while synchronizing mesh buffer: $throwable; ${throwable.message}")
    }

    val onMeshSynchronizationRequestProcessCompleted: () -> Unit = {
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - COMPLETED")
    }

    private data class MeshData(
            val settingsVersion: Int,
            val meshId: Long,
            val deviceIds: List<String>
    ) {

        // Equality deliberately ignores the device list.
        override fun equals(other: Any?): Boolean {
            // Two values with the same id and version but different device lists compare equal.
            return (other != null
                    && other is MeshData
                    && other.settingsVersion == this.settingsVersion
                    && other.meshId == this.meshId)
        }

        override fun hashCode(): Int {
            // Example: settingsVersion 3 and meshId 10 sum to the Long 13, which gives 13. Large
            // ids are truncated to their low 32 bits. The hash uses only the fields that equals
            // compares, so equal values hash alike.
            return (settingsVersion + meshId).toInt()
        }
    }
}
