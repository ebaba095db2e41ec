/*
 * Waits for the beacon manager and then the connection provider to connect, scans for configurable
 * devices, and keeps the first scan batch that holds any of the given hex device ids. It then
 * connects to the first matching device and closes the connection as soon as it connects. Each
 * disconnect emits that device's hex id. A configured timeout bounds the wait for a match, and any
 * error resubscribes the whole chain up to a configured retry count.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.service.BeaconManager
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import io.reactivex.Observable
import io.reactivex.Single

class PushMessageBufferFromCloudToMeshUseCase(
        internal val beaconManager: BeaconManager,
        internal val connectionProvider: DeviceConnectionProvider,
        private val configuration: MeshGatewayConfiguration) {

    /**
     * Nothing runs until subscription, because every stage is built with create or flatMap. A
     * retry therefore reconnects both services and starts a fresh scan.
     */
    fun execute(deviceIds: List<String>): Observable<String> {
        return whenBeaconManagerConnects()
                .andDeviceConnectionProviderConnects()
                .scanForConfigurableDevices()
                .filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(deviceIds)
                .stopConfigurableDevicesScanIfWeGotSomeDevices()
                .triggerTimeoutErrorIfScanTookTooLong()
                .obtainConnectionToFirstFromTheScannedDevice()
                .connectAndDisconnect()
                .applyRetryPolicyIfSomethingBadHappened()

    }

    /**
     * The Single succeeds only from the connect callback. If the callback never fires, only the
     * later timeout ends the wait.
     */
    private fun whenBeaconManagerConnects(): Single<BeaconManager> {
        return Single.create { emitter ->
            beaconManager.connect {
                emitter.onSuccess(beaconManager)
            }
        }
    }

    private fun Single<BeaconManager>.andDeviceConnectionProviderConnects(): Single<DeviceConnectionProvider> {
        return this.flatMap {
            Single.create<DeviceConnectionProvider> { emitter ->
                connectionProvider.connectToService(object : DeviceConnectionProvider.ConnectionProviderCallback {
                    override fun onConnectedToService() {
                        emitter.onSuccess(connectionProvider)
                    }
                })
            }
        }
    }


    private fun Single<DeviceConnectionProvider>.scanForConfigurableDevices(): Observable<List<ConfigurableDevice>> {
        return this.flatMapObservable {
            Observable.create<List<ConfigurableDevice>> { emitter ->
                beaconManager.setConfigurableDevicesListener { configurableDevices ->
                    emitter.onNext(configurableDevices)
                }

                // Discovery stops whenever downstream disposes the scan, for example when take(1)
                // completes, the timeout fires or a retry resubscribes.
                emitter.setCancellable {
                    beaconManager.stopConfigurableDevicesDiscovery()
                }

                beaconManager.startConfigurableDevicesDiscovery()
            }
        }
    }


    private fun Observable<List<ConfigurableDevice>>.filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(deviceIds: List<String>): Observable<List<ConfigurableDevice>> {
        return this
                .map { configurableDevices ->
                    configurableDevices.filter { deviceIds.contains(it.deviceId.toHexString()) }
                }
                .filter {
                    // Empty batches are dropped, so take(1) passes exactly one non-empty list and
                    // then disposes the scan.
                    it.isNotEmpty()
                }
                .take(1)
    }

    private fun Observable<List<ConfigurableDevice>>.stopConfigurableDevicesScanIfWeGotSomeDevices(): Observable<List<ConfigurableDevice>> {
        return this
                .map {
                    // Discovery is stopped as soon as the matching list passes. The cancellable
                    // may call stop a second time when the scan is disposed.
                    beaconManager.stopConfigurableDevicesDiscovery()
                    it
                }
    }

    private fun Observable<List<ConfigurableDevice>>.triggerTimeoutErrorIfScanTookTooLong(): Observable<List<ConfigurableDevice>> {
        // The timeout runs from subscription, so it also covers the service connections above. It
        // bounds the wait for the matched list, and on expiry the resulting TimeoutException goes
        // to the retry step.
        return this
                .timeout(configuration.configurableDevicesScanTimeoutValue, configuration.configurableDevicesScanTimeoutUnit)
    }

    private fun Observable<List<ConfigurableDevice>>.obtainConnectionToFirstFromTheScannedDevice(): Observable<DeviceConnection> {
        // Calling first() cannot fail here, because empty lists were filtered out earlier.
        return this.map { connectionProvider.getConnection(it.first()) }
    }

    private fun Observable<DeviceConnection>.connectAndDisconnect(): Observable<String> {
        return this.flatMap { connection ->
            Observable.create<String> { emitter ->
                connection.connect(object : DeviceConnectionCallback {

                    override fun onConnected() {
                        // Nothing is emitted on connect. The id is emitted only once close leads
                        // to onDisconnected.
                        connection.close()
                    }

                    override fun onDisconnected() {
                        emitter.onNext(connection.device.deviceId.toHexString())
                    }

                    override fun onConnectionFailed(exception: DeviceConnectionException) {
                        // The failure reaches the retry predicate.
                        emitter.onError(exception)
                    }

                })
            }
        }
    }

    private fun Observable<String>.applyRetryPolicyIfSomethingBadHappened() : Observable<String>{
        // RxJava passes 1 for the first retry. With a count of 3, retries happen at 1 and 2,
        // giving three attempts before the error reaches the subscriber.
        return this.retry { retryCount, _ ->
            retryCount < configuration.pushMessageBufferFromCloudToMeshRetryCount
        }
    }


}
