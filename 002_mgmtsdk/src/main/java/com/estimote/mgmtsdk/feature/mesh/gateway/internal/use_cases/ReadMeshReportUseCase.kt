/*
 * Watches nearby mesh packets for the meshes listed by the management cloud and queues one
 * scan-report sync command per new, settled report. The cloud list feeds a Bluetooth scan, and the
 * scan is wrapped in a retry, a hash filter, deduplication and per-mesh debouncing. Matching
 * reports end in a SyncScanReportCommand pushed into LocalDataStore. Nothing runs until execute
 * subscribes, and disposing the returned handler stops the subscription and every scan it started.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class ReadMeshReportUseCase(
        private val bluetoothScanner: BluetoothScanner,
        private val managementCloud: ManagementCloud,
        private val dataStore: LocalDataStore
) : GatewayUseCase {

    /**
     * Deduplication relies on data-class equality over all four fields, so a repeat of the same
     * hash still passes again if its settings version or device list changes.
     */
    private data class MeshHashAndSettingsVersion(val meshId: Int,
                                                  val reportHash: String,
                                                  val settingsVersion: Int,
                                                  val deviceIds: List<String>)

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        /**
         * Each call builds and subscribes a separate pipeline, with its own scans and its own
         * deduplication memory.
         */
        val allMeshesConfiguredOnCloud = getAllMeshesConfiguredOnCloud()
        val hashReportAndSettingsVersionData = scanForHashReportAndSettingsVersionDataForThoseMeshes(allMeshesConfiguredOnCloud)
        /**
         * Retrying before deduplication keeps the seen reports across a retry.
         */
        val processedWithRetryPolicy = retryIfSomethingBadHappened(hashReportAndSettingsVersionData)
        val onlyWithReportAvailable = filterOutTheOnesWithoutReportAvailable(processedWithRetryPolicy)
        val onlyNonProcessedReports = filterOutTheOnesAlreadyProcessed(onlyWithReportAvailable)
        val reportAfterDataStabilization = processFurtherOnlyWhenDataGetsStabilized(onlyNonProcessedReports)
        return andEnqueueSynchronizationRequest(reportAfterDataStabilization)
    }

    /**
     * Each emitted cloud list becomes a set of mesh id and device-id pairs. The id is converted
     * with toInt so it can be compared with the packet's Int mesh id.
     */
    private fun getAllMeshesConfiguredOnCloud() =
            managementCloud
                    .meshesList
                    .map { meshes -> meshes.map { mesh -> Pair(mesh.meshId.toInt(), mesh.deviceIds) }.toSet() }

    /**
     * Each cloud list starts a new scan through flatMap, and earlier scans are not cancelled, so
     * several cloud emissions mean several concurrent scans. Packets from meshes missing from the
     * list are ignored. A scan error fails the stream and so triggers the retry policy.
     */
    private fun scanForHashReportAndSettingsVersionDataForThoseMeshes(obs: Observable<Set<Pair<Int, List<String>>>>) =
            obs.flatMap { myMeshes ->
                Observable.create<MeshHashAndSettingsVersion> { emitter ->

                    val scanHandler = bluetoothScanner
                            .estimoteMeshScan()
                            .withOnPacketFoundAction { meshPacket ->
                                myMeshes
                                        .firstOrNull {
                                            it.first == meshPacket.meshId
                                        }
                                        ?.let { matchingMesh ->
                                            emitter.onNext(MeshHashAndSettingsVersion(
                                                    meshPacket.meshId,
                                                    meshPacket.meshReportHash,
                                                    meshPacket.settingsVersion,
                                                    matchingMesh.second))
                                        }
                            }
                            .withOnScanErrorAction { emitter.onError(it) }
                            .start()

                    // This runs on dispose and on every retry resubscription; without it the old
                    // scanner would keep delivering packets.
                    emitter.setCancellable {
                        scanHandler.stop()
                    }
                }
            }

    private fun filterOutTheOnesWithoutReportAvailable(obs: Observable<MeshHashAndSettingsVersion>): Observable<MeshHashAndSettingsVersion> {
        // Only packets whose hash is exactly this string are dropped; any other value, including
        // other all-zero lengths, passes.
        return obs.filter { it.reportHash != "00000000" }
    }

    private fun filterOutTheOnesAlreadyProcessed(obs: Observable<MeshHashAndSettingsVersion>): Observable<MeshHashAndSettingsVersion> {
        // distinct remembers every item seen for the whole subscription, so memory grows with the
        // number of different reports. For mesh 5 with hash A and version 3, repeated packets pass
        // once; a later hash B passes once more.
        return obs.distinct().map {
            L.d("MeshGateway::ReadMeshReportUseCase - Got some new data in mesh packet: $it")
            it
        }
    }

    private fun processFurtherOnlyWhenDataGetsStabilized(obs: Observable<MeshHashAndSettingsVersion>): Observable<MeshHashAndSettingsVersion> {
        // For each mesh, only the last item of a burst passes, after 10 s with no newer one from
        // that mesh.
        return obs.groupBy { it.meshId }.flatMap { it.debounce(10, TimeUnit.SECONDS) }
    }

    private fun andEnqueueSynchronizationRequest(obs: Observable<MeshHashAndSettingsVersion>): GatewayUseCase.UseCaseExecutionHandler {
        // Subscribing here is what actually fetches the cloud list and starts scanning.
        val disposable = obs.subscribe(
                this::onMeshReportSynchronizationRequestProcessSuccess,
                this::onMeshReportSynchronizationRequestProcessFailed,
                this::onMeshReportSynchronizationRequestProcessCompleted
        )
        return SimpleUseCaseExecutionHandler { disposable.dispose() }
    }

    /**
     * Every error resubscribes, one sync interval later: the cloud list is fetched again and a new
     * scan starts. Errors from upstream therefore never reach the error callback.
     */
    private fun <T> retryIfSomethingBadHappened(obs: Observable<T>): Observable<T> {
        return obs
                .retryWhen { causes ->
                    causes.flatMap { cause ->
                        L.d("MeshGateway::ReadMeshReportUseCase - Applying retry policy due to $cause, ${cause.message}.")
                        // The timer emits once after the configured interval, and that emission
                        // makes retryWhen resubscribe to the whole upstream chain.
                        Observable.timer(MeshGatewayConfiguration.syncMeshBufferTimeIntervalValue,
                                MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit)
                    }
                }
    }

    private fun onMeshReportSynchronizationRequestProcessSuccess(reportWithData: MeshHashAndSettingsVersion) {
        L.d("MeshGateway::ReadMeshReportUseCase - Pushing read report command to mesh command queue")
        // The mesh id is widened back to Long for the command. Queuing is the only side effect of
        // a settled report.
        dataStore.queueMeshCommand(
                SyncScanReportCommand(
                        reportWithData.meshId.toLong(),
                        reportWithData.settingsVersion,
                        reportWithData.deviceIds
                ))
    }

    private fun onMeshReportSynchronizationRequestProcessFailed(error: Throwable) {
        L.d("MeshGateway::ReadMeshReportUseCase - ERROR occurred while processing use case: $error; ${error.message}")
    }

    private fun onMeshReportSynchronizationRequestProcessCompleted() {
        L.d("MeshGateway::ReadMeshReportUseCase - COMPLETED")
    }

}
