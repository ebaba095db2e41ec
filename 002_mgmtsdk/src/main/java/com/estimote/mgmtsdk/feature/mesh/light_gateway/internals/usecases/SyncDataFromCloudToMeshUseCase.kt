/*
 * Watches for mesh re-sync requests and, for each one, checks which meshes have a cloud settings
 * version this gateway has not yet recorded as applied. start() first connects the BeaconManager
 * and the DeviceConnectionProvider, then listens to the trigger, and handles the buffered requests
 * strictly one after another. For each mesh that needs syncing, a run loads its settings version,
 * scans for a nearby device listed in that mesh, connects to it, closes the connection and stores
 * the version in LocalDataStore. That stored version is the state shared between runs: the filter
 * reads it so already-applied versions are skipped later. Errors are retried after the configured
 * sync interval instead of being passed on.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases

import android.util.Log

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProvider

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subscribers.ResourceSubscriber

import kotlin.Pair

/**
 * Holds the collaborators for the whole pipeline; connectionProvider is both connected during
 * start-up and used later to open device connections, so it must be the same instance in both
 * places.
 */
internal class SyncDataFromCloudToMeshUseCase(
        private val syncFromCloudTrigger: MeshActionsTrigger,
        private val managementCloud: ManagementCloud,
        private val dataStore: LocalDataStore,
        private val bluetoothScanner: BluetoothScanner,
        private val beaconManager: BeaconManager,
        private val connectionProvider: DeviceConnectionProvider,
        private val meshConfigProvider: MeshConfigProvider) {

    /**
     * Builds and subscribes the whole pipeline at once and returns a handler whose stop() cancels
     * it. Service set-up happens once per subscription of the outer chain, and only after both
     * services report ready are sync requests listened to.
     */
    fun start(): UseCaseHandler {
        return whenSyncSettingsUseCaseGetsStarted()
                .initializeBeaconManager()
                .initializeConnectionProvider()
                .whenRequestToResynchronizeMeshesArrive()
                .retryIfSomethingBadHappened()
                .processEachRequestOneByOne {
                    // Called once per request, so every run builds a fresh chain and reads the
                    // current mesh configs and settings versions from the cloud.
                    getAllMeshesConfiguredOnCloud()
                            .loadSettingsVersion()
                            .retryIfSomethingBadHappened()
                            .andIfSettingsVersionWasNotPreviouslySynchronized()
                            .searchForBeaconInMesh()
                            .obtainConnectionToFirstFromTheScannedDevice()
                            .connectToBeacon()
                            .disconnectFromBeacon()
                            .markSettingsVersionAsSynchronizedForGivenMesh()
                            .retryIfSomethingBadHappened()
                }
    }

    /**
     * Emits a single item so that the later flatMap steps, and with them the service connections,
     * run exactly once for each subscription.
     */
    private fun whenSyncSettingsUseCaseGetsStarted(): Observable<Int> = Observable.just(1)
            .doOnNext {
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase - STARTED!")
            }

    /**
     * The created observable emits the manager when the service is ready and never completes. The
     * emitted value only sets the order of steps: the next step uses its own field, not this
     * value.
     */
    private fun Observable<Int>.initializeBeaconManager(): Observable<BeaconManager> {
        return flatMap {
            Observable.create<BeaconManager> { emitter ->
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - attempting to initialize BeaconManager...")
                // Nothing passes downstream until onServiceReady fires, so if the service never
                // becomes ready, requests are never listened to.
                beaconManager.connect(object : BeaconManager.ServiceReadyCallback {
                    override fun onServiceReady() {
                        emitter.onNext(beaconManager)
                    }
                })
            }
        }.doOnNext {
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - BeaconManager connected")
        }
    }

    /**
     * Like the BeaconManager step, this emits the provider once its service is connected.
     * obtainConnectionToFirstFromTheScannedDevice depends on this, because it calls getConnection
     * on the same provider.
     */
    private fun Observable<BeaconManager>.initializeConnectionProvider(): Observable<DeviceConnectionProvider> {
        return flatMap {
            Observable.create<DeviceConnectionProvider> { emitter ->
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - attempting to initialize DeviceConnectionProvider...")
                connectionProvider.connectToService(object : DeviceConnectionProvider.ConnectionProviderCallback {
                    override fun onConnectedToService() {
                        emitter.onNext(connectionProvider)
                    }
                })
            }
        }.doOnNext {
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - DeviceConnectionProvider connected")
        }
    }

    /**
     * Each trigger request becomes one item. The provider value only gates when the subscription
     * starts.
     */
    private fun Observable<DeviceConnectionProvider>.whenRequestToResynchronizeMeshesArrive(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> {
        return flatMap { syncFromCloudTrigger.onSyncMeshBufferRequest() }
                .doOnNext {
                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Got request to re-sync cloud data")
                }
    }

    /**
     * Serialises runs. One request is pulled, its action runs until it ends, and only then is the
     * next request pulled, so two runs never overlap.
     */
    private fun <T> Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest>.processEachRequestOneByOne(
            action: () -> Observable<T>
    ): UseCaseHandler {
        val subscriber = object : ResourceSubscriber<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest>() {
            override fun onStart() {
                // Asks for just one request before any run has started. Further requests wait in
                // the Flowable buffer.
                request(1)
            }

            override fun onNext(t: MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest) {
                // add() ties the run's subscription to this subscriber, so disposing the
                // subscriber also disposes the run. take(1) ends the run after the first mesh that
                // reaches the end of the chain; the success callback does not request more, but
                // the completion that follows take(1) does.
                add(action.invoke()
                        .take(1)
                        .subscribe(
                                {
                                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Successfully processed mesh synchronization")
                                },
                                {
                                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Error occurred while processing mesh synchronization, cause: $it, ${it.message}")
                                    // Both error and completion pull the next request, so a failed
                                    // run does not stall the queue.
                                    request(1)
                                },
                                {
                                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - mesh synchronization COMPLETED")
                                    request(1)
                                }
                        ))
            }

            override fun onError(t: Throwable) {
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Error occurred while processing mesh synchronization usecase: $t; ${t.message}")
            }

            override fun onComplete() {
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - - SyncDataFromCloudToMeshUseCase completed")
            }

        }
        // Converting with BUFFER queues every request that arrives during a run, unbounded and in
        // arrival order. Repeated requests are kept, not merged.
        toFlowable(BackpressureStrategy.BUFFER).subscribe(subscriber)
        return object : UseCaseHandler {
            // Disposing the subscriber cancels the trigger stream and the current run. The run's
            // cancellables then stop any scan and close any open connection.
            override fun stop() {
                subscriber.dispose()
            }
        }
    }

    /**
     * The log is written when the run is built; loading happens when meshConfigsAsStream is
     * subscribed.
     */
    private fun getAllMeshesConfiguredOnCloud(): Observable<CloudMeshConfig> {
        Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Attempting to load meshes configuration...")
        return meshConfigProvider.meshConfigsAsStream()
    }

    /**
     * Destructures each config into its first two components, meshId and deviceIds. Each mesh's
     * version lookup runs through flatMap, so several meshes can be in flight at once.
     */
    private fun Observable<CloudMeshConfig>.loadSettingsVersion(): Observable<MeshData> {
        return flatMap { (meshId, deviceIds) ->
            managementCloud.getMeshSettingsVersion(meshId)
                    .onErrorResumeNext(Function<Throwable, Observable<CloudMeshSettingsVersion>> { Observable.empty() })
                    .map {
                        MeshData(it.settingsVersion, meshId, deviceIds)
                    }
        }.doOnNext {
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Got mesh configuration: $it")
        }
    }

    /**
     * Any error resubscribes one sync interval later, without limit. On the outer chain this
     * reconnects both services and resubscribes to triggers; inside a run it reloads the mesh list
     * from the start.
     */
    private fun <T> Observable<T>.retryIfSomethingBadHappened(): Observable<T>
            = retryWhen { errors ->
        errors.flatMap { error ->
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() -" +
                    " Applying retry policy due to $error, ${error.message}.")
            // The timer's emission is what makes retryWhen resubscribe. Because errors are mapped
            // to a delay rather than rethrown, they do not reach the subscriber below this point.
            Observable.timer(MeshGatewayConfiguration.syncMeshBufferTimeIntervalValue,
                    MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit)
        }
    }

    /**
     * A mesh passes when the cloud reports a non-zero version that the local store has not
     * recorded. For example, with version 4 already stored for mesh 7, version 4 is skipped and
     * version 5 passes.
     */
    private fun Observable<MeshData>.andIfSettingsVersionWasNotPreviouslySynchronized(): Observable<MeshData> {
        return filter {
            // A version of 0 is never synced, whatever the store holds.
            val requiresSynchronization = it.settingsVersion != 0
                    && !dataStore.isSettingsVersionAppliedForMesh(it.meshId, it.settingsVersion)
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - mesh requires synchronization: $requiresSynchronization")
            requiresSynchronization
        }
    }

    private fun Observable<MeshData>.searchForBeaconInMesh(): Observable<Pair<ConfigurableDevice, MeshData>> {
        // A separate scan is started for each mesh that passed the filter. Only packets whose
        // device id, as a hex string, exactly equals an entry in that mesh's deviceIds go on.
        return flatMap { meshData ->
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Attempting to search beacon in mesh ${meshData.meshId}")
            // The scan runs until the first matching device is found, the scan timeout ends it, or
            // the run is disposed. In each of these cases the cancellable stops the scan.
            Observable.create<Pair<ConfigurableDevice, MeshData>> { emitter ->
                val scanHandler = bluetoothScanner.estimoteConnectivityScan()
                        .withOnPacketFoundAction {
                            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Got packet $it")
                            // Every packet in range is emitted, including those from devices
                            // outside the mesh. The filter below removes those.
                            emitter.onNext(Pair(EstimoteConnectivityAdapter().toConfigurableDevice(it), meshData))
                        }
                        .withOnScanErrorAction {
                            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - SCANNER ERROR: $it")
                            // A scanner error fails the run, so the inner retry reloads all meshes
                            // after the sync interval.
                            emitter.onError(it)
                        }
                        .start()
                // Registered after start(), and run on take completion, timeout or disposal.
                emitter.setCancellable {
                    scanHandler.stop()
                }
            }.doOnNext { (device, _) ->
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Got some device: ${device.deviceId.toHexString()}")
            }.filter { (device, meshData) ->
                meshData.deviceIds.contains(device.deviceId.toHexString())
            }.doOnNext { (device, _) ->
                Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Going to connect to -  ${device.deviceId.toHexString()} ")
            }.take(1)
                    // A mesh with no device in range is given up after the device search timeout,
                    // so the run still ends and later requests are handled.
                    .take(MeshGatewayConfiguration.configurableDevicesScanTimeoutValue,
                            MeshGatewayConfiguration.configurableDevicesScanTimeoutUnit)
        }
    }

    private fun Observable<Pair<ConfigurableDevice, MeshData>>.obtainConnectionToFirstFromTheScannedDevice(): Observable<Pair<DeviceConnection, MeshData>> {
        return this
                .doOnNext { (device, _) ->
                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Attempting to connect to device ${device.deviceId}")
                }
                .map { (device, meshData) -> Pair(connectionProvider.getConnection(device), meshData) }
                .doOnNext {
                    Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - got connection instance")
                }
    }

    /**
     * Emits the pair only when the connection is established. Nothing is emitted on disconnect,
     * and the observable never completes on its own; it ends through take(1) in
     * processEachRequestOneByOne or through disposal.
     */
    private fun Observable<Pair<DeviceConnection, MeshData>>.connectToBeacon(): Observable<Pair<DeviceConnection, MeshData>> {
        return flatMap { (connection, meshData) ->
            Observable.create<Pair<DeviceConnection, MeshData>> { emitter ->
                // Whatever ends the attempt (an error, stop, or the run being done) closes the
                // connection; closing a closed one does nothing.
                emitter.setCancellable { connection.close() }
                // connect is called only after the cancellable is set, so even a connection that
                // is still pending is closed if the run is cancelled.
                connection.connect(object : DeviceConnectionCallback {
                    override fun onConnected() {
                        emitter.onNext(Pair(connection, meshData))
                    }

                    // Disconnects are ignored here, because the next step closes the connection on
                    // purpose.
                    override fun onDisconnected() {
                    }

                    // The failure becomes an error, and the inner retry starts the whole run again
                    // after the sync interval.
                    override fun onConnectionFailed(exception: DeviceConnectionException) {
                        connection.close()
                        emitter.onError(exception)
                    }
                })
            }
        }.doOnNext {
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - CONNECTED!")
        }
    }

    /**
     * Closes the connection as soon as it is established. The pair still goes downstream, so the
     * version is recorded afterwards.
     */
    private fun Observable<Pair<DeviceConnection, MeshData>>.disconnectFromBeacon(): Observable<Pair<DeviceConnection, MeshData>> {
        return doOnNext { (connection, _) ->
            connection.close()
        }.doOnNext {
            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - Disconnected from beacon")
        }
    }

    /**
     * Persisting the version is what makes the filter skip this mesh and version in later runs. It
     * happens only after a successful connect.
     */
    private fun Observable<Pair<DeviceConnection, MeshData>>.markSettingsVersionAsSynchronizedForGivenMesh(): Observable<Pair<DeviceConnection, MeshData>> {
        return doOnNext { (_, meshData) ->
            dataStore.setMeshSettingsVersionApplied(meshData.meshId, meshData.settingsVersion)
        }
    }

    private fun <T> Observable<T>.createHandler(): UseCaseHandler {
        val disposable = this
                .subscribe(
                        {
                            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - PROCESSED MESH UPDATE SEQUENCE")
                        },
                        {
                            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - MESH UPDATE SEQUENCE FAILED: $it")
                        },
                        {
                            Log.d("LIGHT_GATEWAY", "SyncDataFromCloudToMeshUseCase::start() - MESH UPDATE SEQUENCE COMPLETED")
                        }
                )
        return object : UseCaseHandler {
            override fun stop() {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
        }
    }

    /**
     * Holds what one run needs for one mesh: the cloud settings version, the mesh id, and the
     * device ids used to match scanned packets.
     */
    private data class MeshData(
            val settingsVersion: Int,
            val meshId: Long,
            val deviceIds: List<String>
    ) {
        // Equality deliberately ignores the device list: a mesh is identified by its id and settings version.
        override fun equals(other: Any?): Boolean {
            return other != null && other is MeshData
                    && other.settingsVersion == settingsVersion
                    && other.meshId == meshId
        }

        /**
         * Built from the same two fields as equals, so equal objects hash alike. For example,
         * version 3 and mesh 10 give 13: the Int plus the Long gives a Long, which is then cut
         * down to an Int.
         */
        override fun hashCode(): Int {
            return (settingsVersion + meshId).toInt()
        }
    }

}
