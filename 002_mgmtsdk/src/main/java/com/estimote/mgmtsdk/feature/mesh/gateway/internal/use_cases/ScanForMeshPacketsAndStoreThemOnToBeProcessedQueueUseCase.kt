/*
 * Scans Bluetooth for mesh packets and stores each packet's device id against its settings version
 * in the local store's to-be-confirmed mapping. execute subscribes right away, so scanning starts
 * when it is called. It returns a handler whose stop disposes that subscription. Each packet is
 * written to the store and then logged. A scan or store error becomes one logged message, after
 * which the stream completes and no more packets are handled.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(
    private val bluetoothScanner: BluetoothScanner,
    private val localDataStore: LocalDataStore
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return whenMeshPacketGetsScanned()
            .putItOnToBeConfirmedQueue()
            .buildUseCaseHandler()
    }


    // -- INTERNAL LOGIC --

    /** Emits scanned [EstimoteMesh] packets */
    private fun whenMeshPacketGetsScanned(): Observable<EstimoteMesh> =
        Observable.create { emitter ->
            val scanHandler = this.bluetoothScanner
                .estimoteMeshScan()
                .withOnPacketFoundAction { emitter.onNext(it) }
                .withOnScanErrorAction { emitter.onError(it) }
                .start()

            // Disposing the subscription runs this, so stopping the use case also stops the
            // scanner.
            emitter.setCancellable { scanHandler.stop() }
        }

    private fun Observable<EstimoteMesh>.putItOnToBeConfirmedQueue(): Disposable = this
        .map { mesh ->
            this@ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase.localDataStore.setToBeConfirmedDeviceIdToSettingsVersionMapping(
                mesh.deviceId,
                mesh.settingsVersion
            )
            // Passes the packet on unchanged so the next step can log it.
            mesh
        }
        .map { mesh -> "Mesh packet [$mesh] pushed to ToBeProcessed queue" }
        .onErrorReturn { error -> "Error occurred while processing incoming mesh packets: $error" }
        .subscribe { message ->
            L.d(
                "MeshGateway::ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase - $message"
            )
        }

    private fun Disposable.buildUseCaseHandler(): SimpleUseCaseExecutionHandler
        = SimpleUseCaseExecutionHandler(onStopAction = { this.dispose() })
}
