package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap

/**
 * When a connectivity packet gets scanned, pops the settings version waiting to be confirmed
 * for that device (if there is one) and confirms it to the cloud.
 */
internal class ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
    private val bluetoothScanner: BluetoothScanner,
    private val localDataStore: LocalDataStore,
    private val managementCloud: ManagementCloud,
) : GatewayUseCase {
    /**
     * The device and version pairs sent to the cloud and not failed there. Cloud answers may come
     * on another thread than packets.
     */
    private val confirmedOrPending = ConcurrentHashMap.newKeySet<Pair<String, Int>>()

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
     * device id. A repeated device and version pair is confirmed only once, unless the cloud
     * failed to take it.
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
            .filter { confirmedOrPending.add(it) }

    /**
     * flatMap lets confirmations for different devices run at the same time. A failed
     * confirmation is logged and its pair may be confirmed again when the device announces it
     * again. A scan error is logged once and then completes the stream. After that nothing is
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
                    .map { "Confirmed settingsVersion: $settingsVersion for deviceId: $deviceId" }
                    .onErrorReturn { error ->
                        confirmedOrPending.remove(deviceId to settingsVersion)
                        "Error occurred while confirming mesh packet: $error"
                    }
            }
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
