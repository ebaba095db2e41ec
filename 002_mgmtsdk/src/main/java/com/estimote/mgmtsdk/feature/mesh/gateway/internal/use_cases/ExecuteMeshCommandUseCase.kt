/*
 * Turns each queued mesh command from the local data store into one gateway session with a beacon
 * of that mesh, and handles commands strictly one at a time. Commands are filtered first. For each
 * command that remains, a chain connects the BeaconManager and the DeviceConnectionProvider, scans
 * until a device listed in the command appears, and connects to the first such device. It then
 * either reads a nearables scan report and sends it to the management cloud, or reads the mesh
 * settings version and records it as applied. The connection is closed afterwards, failures
 * restart the whole chain up to a configured count, and the next command is requested only when
 * that chain ends.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.settings.MeshSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subscribers.ResourceSubscriber
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Holds no mutable state of its own; progress is recorded in the LocalDataStore, which both feeds
 * commands in and decides through isSettingsVersionAppliedForMesh whether a later command is
 * skipped.
 */
internal open class ExecuteMeshCommandUseCase(
        internal val beaconManager: BeaconManager,
        internal val connectionProvider: DeviceConnectionProvider,
        private val configuration: MeshGatewayConfiguration,
        internal val dataStore: LocalDataStore,
        private val managementCloud: ManagementCloud
) {

    /**
     * Processing starts as soon as this is called, because the subscription is made inside
     * processCommandsOneByOne; the returned handler is the only way to stop it, and disposing it
     * also disposes whichever command chain is running.
     */
    fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return forEachNewCommandOnMeshCommandQueue()
                .let { ifCommandShouldBeExecuted(it) }
                .let { processCommandsOneByOne(it) }
    }

    private fun forEachNewCommandOnMeshCommandQueue(): Flowable<MeshCommand> {
        // BUFFER keeps commands that arrive while one is being processed, in arrival order and
        // without a bound, because the subscriber below pulls them only one at a time.
        return dataStore.onMeshCommandQueued()
                .toFlowable(BackpressureStrategy.BUFFER)
    }

    private fun ifCommandShouldBeExecuted(commands: Flowable<MeshCommand>): Flowable<MeshCommand> {
        return commands
                .filter {
                    // A settings command passes only when it carries a non-zero version that the
                    // store has not yet marked as applied for its mesh; a SyncScanReportCommand
                    // always passes. For example, a command with settingsVersion 0 that is not a
                    // scan report command is dropped, and the drop does not use up the
                    // subscriber's single outstanding request.
                    val process = (it.settingsVersion != 0 && !dataStore.isSettingsVersionAppliedForMesh(it.meshId, it.settingsVersion))
                            || it is SyncScanReportCommand
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - popped command " + it + ", process further: " + process)
                    process
                }
    }

    private fun processCommandsOneByOne(commands: Flowable<MeshCommand>): GatewayUseCase.UseCaseExecutionHandler {
        val disposable = commands
                .subscribeWith(object : ResourceSubscriber<MeshCommand>() {
                    // Asking for a single command at start, and again only from the inner chain's
                    // error or completion handlers, is what keeps at most one command in flight.
                    override fun onStart() {
                        request(1)
                    }

                    // Each command's chain is added to this subscriber, so disposing the
                    // subscriber also cancels it and tears down any scan or connection through
                    // their cancellables.
                    override fun onNext(command: MeshCommand) {
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to process command: $command")

                        // The take(1) after the retry makes the chain complete right after its
                        // first success, so the completion handler below, not the success handler,
                        // asks for the next command.
                        add(whenBeaconManagerConnects()
                                .let { andDeviceConnectionProviderConnects(it) }
                                .let { scanForConfigurableDevices(it) }
                                .let { filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(it, command) }
                                .let { stopConfigurableDevicesScanIfWeGotSomeDevices(it) }
                                .let { triggerTimeoutErrorIfScanTookTooLong(it) }
                                .let { obtainConnectionToFirstFromTheScannedDevice(it) }
                                .let { connectToBeacon(it) }
                                .let { executeActionBasedOnCommandType(it, command) }
                                .let { disconnectFromBeacon(it) }
                                .let { applyRetryPolicyIfSomethingBadHappened(it) }
                                .take(1)
                                .subscribe({
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Successfully processed command: $command")
                                }, {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processed command: $command, cause: ${it}, ${it.message}")
                                    // Reached once the retry count is used up; the command is
                                    // given up and the next one is requested, so one failing
                                    // command does not stall the queue.
                                    request(1)
                                }, {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - COMPLETED: $command")
                                    request(1)
                                }))
                    }

                    override fun onError(cause: Throwable) {
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processing mesh command: $cause; ${cause.message}")
                    }

                    override fun onComplete() {
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - ExecuteMeshCommandUseCase completed")
                    }
                })

        // Disposing the ResourceSubscriber cancels the command stream and every resource added to
        // it with add.
        return SimpleUseCaseExecutionHandler { disposable.dispose() }
    }

    /**
     * The create block never completes on its own, so take(1) is needed to end this stage after
     * the first connect callback; on a retry the whole chain is resubscribed and connect is called
     * again.
     */
    internal fun whenBeaconManagerConnects(): Observable<BeaconManager> {
        return Observable
                .create<BeaconManager> { emitter ->
                    beaconManager.connect {
                        emitter.onNext(beaconManager)
                    }
                }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Beacon Manager connected ${Throwable().printStackTrace()}")
                    it
                }
    }

    /**
     * flatMap waits for the beacon manager before connecting to the service, and take(1) ends the
     * stage after the first onConnectedToService callback.
     */
    internal fun andDeviceConnectionProviderConnects(beaconManagers: Observable<BeaconManager>): Observable<DeviceConnectionProvider> {
        return beaconManagers
                .flatMap {
                    Observable.create<DeviceConnectionProvider> { emitter ->
                        connectionProvider.connectToService(object : DeviceConnectionProvider.ConnectionProviderCallback {
                            override fun onConnectedToService() {
                                emitter.onNext(connectionProvider)
                            }
                        })
                    }
                }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Device Connection provider connected")
                    it
                }
    }

    /**
     * Emits every list the discovery listener reports, repeatedly, until the stream is disposed;
     * downstream filtering decides which list is used.
     */
    internal fun scanForConfigurableDevices(providers: Observable<DeviceConnectionProvider>): Observable<List<ConfigurableDevice>> {
        return providers
                .flatMap {
                    Observable.create<List<ConfigurableDevice>> { emitter ->
                        beaconManager.setConfigurableDevicesListener { configurableDevices ->
                            emitter.onNext(configurableDevices)
                        }

                        // Runs when the chain is disposed, for example by take(1) downstream, a
                        // timeout or a later error, so discovery does not keep running after the
                        // attempt ends.
                        emitter.setCancellable {
                            beaconManager.stopConfigurableDevicesDiscovery()
                        }

                        // Discovery is started only after the listener and cancellable are set, so
                        // results reported right away reach this emitter.
                        beaconManager.startConfigurableDevicesDiscovery()
                    }
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Scanned devices: $it")
                    it
                }
    }

    internal fun filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(
            devices: Observable<List<ConfigurableDevice>>, meshCommand: MeshCommand): Observable<List<ConfigurableDevice>> {
        return devices
                .map {
                    it.filter {
                        // A device is kept only when its identifier, as a hex string, is listed in
                        // the command's deviceIds; this is an exact string match, so the ids in
                        // the command must use the same hex form.
                        meshCommand.deviceIds.contains(it.deviceId.toHexString())
                    }
                }
                .filter {
                    // Lists with no matching device are dropped rather than emitted, so the scan
                    // keeps going, and the timeout further down is what ends a search that never
                    // finds one.
                    it.isNotEmpty()
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Devices in my mesh: $it")
                    it
                }
    }

    /**
     * take(1) lets only the first non-empty list through; completing here also disposes the scan
     * upstream, whose cancellable stops discovery once more.
     */
    internal fun stopConfigurableDevicesScanIfWeGotSomeDevices(devices: Observable<List<ConfigurableDevice>>): Observable<List<ConfigurableDevice>> {
        return devices.map {
            it.also {
                // Swap in a no-op listener before stopping discovery
                beaconManager.setConfigurableDevicesListener { it -> }
                beaconManager.stopConfigurableDevicesDiscovery()
            }
        }
        .take(1)
    }

    internal fun triggerTimeoutErrorIfScanTookTooLong(devices: Observable<List<ConfigurableDevice>>): Observable<List<ConfigurableDevice>> {
        // Observable.timeout starts its timer on subscription, so the limit covers the beacon
        // manager and service connection steps as well as the scan; when it fires, it ends with a
        // TimeoutException that the retry policy then handles.
        return devices.timeout(configuration.configurableDevicesScanTimeoutValue, configuration.configurableDevicesScanTimeoutUnit)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to obtain connection: $it")
                    it
                }
    }

    internal fun obtainConnectionToFirstFromTheScannedDevice(devices: Observable<List<ConfigurableDevice>>): Observable<DeviceConnection> {
        return devices
                .map {
                    // first() cannot fail here because empty lists were filtered out earlier; any
                    // further matching devices in the list are ignored.
                    connectionProvider.getConnection(it.first())
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to connect: $it")
                    it
                }
    }

    /**
     * The connection from the previous stage is connected here, and the stage emits it only after
     * onConnected; a connection failure becomes an error that reaches the retry policy.
     */
    internal fun connectToBeacon(connections: Observable<DeviceConnection>): Observable<DeviceConnection> {
        return connections
                .flatMap { connection ->
                    Observable.create<DeviceConnection> { emitter ->
                        // Whatever ends the attempt (an error, stop, or the command being done)
                        // closes the connection; closing a closed one does nothing.
                        emitter.setCancellable { connection.close() }
                        connection.connect(object : DeviceConnectionCallback {
                            override fun onConnected() {
                                emitter.onNext(connection)
                            }

                            // Left empty, so a disconnect with no failure callback neither emits
                            // nor ends the stream.
                            override fun onDisconnected() {
                            }

                            override fun onConnectionFailed(exception: DeviceConnectionException) {
                                emitter.onError(exception)
                            }
                        })
                    }
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Connected: $it")
                    it
                }
    }

    /**
     * The branch is chosen once, when the chain is built, from the command's runtime type; both
     * branches emit the same connection, so disconnectFromBeacon can close it.
     */
    internal fun executeActionBasedOnCommandType(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<DeviceConnection> {
        return if (command is SyncScanReportCommand) {
            connections
                    .let { readMeshScanReportFromConnectedBeacon(it, command) }
                    .let { andPushMeshScanReportToCloud(it) }
        } else {
            connections
                    .let { markSettingsVersionAsSynchronizedForGivenMesh(it, command) }
        }
    }

    /**
     * Emits the connection together with the report, so the next stage can close or pass on that
     * same connection.
     */
    private fun readMeshScanReportFromConnectedBeacon(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<Pair<DeviceConnection, MeshScanReport>> {
        return connections
                .flatMap { connection ->
                    Observable.create<Pair<DeviceConnection, MeshScanReport>> { emitter ->
                        connection.settings.meshSettings.readNearablesScanReport(object : MeshSettings.NearablesScanReportCallback {
                            override fun onSuccess(data: List<ByteArray>) {
                                // The report carries the command's settingsVersion, the current
                                // time in whole seconds (for example 1500 ms becomes 1 after the
                                // integer division), and each received byte array as a hex string,
                                // in the order received.
                                MeshScanReport(command.settingsVersion, System.currentTimeMillis() / 1_000, data.map { it.toHexString() })
                                        .let {
                                            L.d("MeshGateway::ExecuteMeshCommandUseCase - Report obtained from device: $it")
                                            emitter.onNext(Pair(connection, it))
                                        }
                            }

                            override fun onError(cause: Throwable) {
                                // The connection is closed here before the error is emitted; the
                                // cancellable set in connectToBeacon also calls close when the
                                // error tears down the chain.
                                if (connection.isConnected) {
                                    L.e("MeshGateway::ExecuteMeshCommandUseCase  - Closing active connection due to error: $cause; ${cause.message}")
                                    connection.close()
                                }
                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading report from device: $cause; ${cause.message}")
                                emitter.onError(cause)
                            }
                        })
                    }
                }
    }

    /**
     * The connection is passed on only after the cloud call emits, so disconnectFromBeacon runs
     * after the report is sent; on a cloud error the connection is closed as the error passes
     * toward the retry policy.
     */
    private fun andPushMeshScanReportToCloud(reports: Observable<Pair<DeviceConnection, MeshScanReport>>): Observable<DeviceConnection> {
        return reports.flatMap { (connection, scanReport) ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Pushing report to cloud...")
            // Each value the cloud call emits is mapped back to the connection; the take(1) at the
            // end of the chain keeps only the first.
            managementCloud.sendMeshScanReport(scanReport)
                    .map {
                        connection
                    }
                    .doOnError {
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while posting report to cloud: $it; ${it.message}")
                        connection.close()
                        throw it
                    }
        }
    }

    /**
     * Unlike the scan report branch, this records the version read from the beacon itself, not the
     * command's settingsVersion, so the store reflects what the device reports.
     */
    private fun markSettingsVersionAsSynchronizedForGivenMesh(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<DeviceConnection> {
        return connections
                .flatMap { connection ->
                    command.also {
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - GOT request to process sync buffer command")
                    }
                    .let {
                        Observable.create<DeviceConnection> { emitter ->
                            connection.readProperty(DevicePropertyIds.MESH_SETTINGS_VERSION, object : Protocol.ReadCallback {
                                override fun onSuccess(data: ByteArray?) {
                                    // The first four bytes are read as a little-endian int; for
                                    // example, bytes 0x2A 0x00 0x00 0x00 give 42.
                                    val newMeshSettingsVersion = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Settings version loaded from beacon: $newMeshSettingsVersion")

                                    // Stored per meshId; commands queued later for this mesh are
                                    // checked against it by the filter in
                                    // ifCommandShouldBeExecuted and are skipped when the store
                                    // reports their version as applied.
                                    dataStore.setMeshSettingsVersionApplied(command.meshId, newMeshSettingsVersion)
                                    emitter.onNext(connection)
                                }

                                override fun onFailure(exception: DeviceConnectionException) {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading settings version from device: $exception; ${exception.message}")
                                    emitter.onError(exception)
                                }
                            })
                        }
                    }
                }
    }

    /**
     * Closes the connection and passes it on, so the chain's single success value is the closed
     * connection.
     */
    internal fun disconnectFromBeacon(connections: Observable<DeviceConnection>): Observable<DeviceConnection> {
        return connections
                .map {
                    it.apply {
                        // Closing here happens only on the success path; on an error the
                        // attempt's cancellable in connectToBeacon closes the connection.
                        close()
                    }
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Disconnected from beacon")
                    it
                }
    }

    /**
     * On error, retry resubscribes the whole chain built above, so each attempt reconnects the
     * beacon manager, rescans and reconnects from the start.
     */
    internal fun <T> applyRetryPolicyIfSomethingBadHappened(observable: Observable<T>): Observable<T> {
        return observable.retry { numberOfFailure, exception ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Applying retry policy due to $exception, ${exception.message}. Retry count: $numberOfFailure")
            // RxJava passes the failure count starting at 1. With a configured count of 3,
            // failures 1 and 2 cause a retry and the third ends the chain, giving three attempts
            // in total.
            numberOfFailure < configuration.pushMessageBufferFromCloudToMeshRetryCount
        }
    }
}
