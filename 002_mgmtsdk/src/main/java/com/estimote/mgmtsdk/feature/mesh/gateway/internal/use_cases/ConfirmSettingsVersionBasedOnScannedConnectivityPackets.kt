package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * When a connectivity packet gets scanned, pops the settings version waiting to be confirmed
 * for that device (if there is one) and confirms it to the cloud.
 */
internal class ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
    private val bluetoothScanner: BluetoothScanner,
    private val localDataStore: LocalDataStore,
    private val managementCloud: ManagementCloud,
) : GatewayUseCase {
    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        val connectivityPackets = whenConnectivityPacketGetsScanned()
        val settingsVersions = popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice(connectivityPackets)
        val disposable = confirmSettingsVersionToCloud(settingsVersions)
        return buildUseCaseHandler(disposable)
    }

    /**
     * Nothing scans until the stream is subscribed. Disposing it stops the scan, and a scan error
     * ends the stream.
     */
    private fun whenConnectivityPacketGetsScanned(): Observable<EstimoteConnectivity> =
        Observable.create { emitter ->
            bluetoothScanner
                .estimoteConnectivityScan()
                .withOnPacketFoundAction(emitter::onNext)
                .withOnScanErrorAction(emitter::onError)
                .start()
                .let { scanHandler ->
                    emitter.setCancellable { scanHandler.stop() }
                }
        }

    /**
     * Popping removes the pending version from the store, so only the first packet from a device
     * gets it. The store is keyed by the 8-character short id, but the emitted pair keeps the full
     * device id. distinct remembers every pair for the life of the subscription, so a repeated
     * device and version pair is confirmed only once.
     */
    private fun popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice(
        connectivityPackets: Observable<EstimoteConnectivity>
    ): Observable<Pair<String, Int>> =
        connectivityPackets
            .map { connectivityPacket ->
                connectivityPacket.deviceId to localDataStore.popToBeConfirmedSettingsVersionByDeviceId(connectivityPacket.getSuperShortId())
            }
            .filter { (_, settingsVersion) -> settingsVersion != null }
            .map { (deviceId, settingsVersion) -> deviceId to settingsVersion!! }
            .distinct()

    /**
     * flatMap lets confirmations for different devices run at the same time. Any error, from the
     * scan or from the cloud, is logged once and then completes the stream. After that nothing is
     * scanned or confirmed until execute runs again.
     */
    private fun confirmSettingsVersionToCloud(observable: Observable<Pair<String, Int>>): Disposable =
        observable
            .flatMap { (deviceId, settingsVersion) ->
                managementCloud
                    .confirmMeshSettings(
                        listOf(
                            MeshSettingsConfirmationRequest(
                                deviceId.toLowerCase(),
                                settingsVersion
                            )
                        )
                    )
                    .map {
                        deviceId to settingsVersion
                    }
            }
            .map { (deviceId, settingsVersion) -> "Confirmed settingsVersion: $settingsVersion for deviceId: $deviceId" }
            .onErrorReturn { error -> "Error occurred while confirming mesh packet: $error" }
            .subscribe {
                L.d("MeshGateway::ConfirmSettingsVersionBasedOnScannedConnectivityPackets - $it")
            }

    /**
     * stop() disposes the subscription, which also stops the Bluetooth scan.
     */
    private fun buildUseCaseHandler(disposable: Disposable) = SimpleUseCaseExecutionHandler {
        disposable.dispose()
    }

    /**
     * take(8) returns the whole id when it is shorter than 8 characters.
     */
    private fun EstimoteConnectivity.getSuperShortId(): String =
        deviceId.take(8)
}
