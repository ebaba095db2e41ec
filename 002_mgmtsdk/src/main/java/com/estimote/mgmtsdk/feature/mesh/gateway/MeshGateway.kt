/*
 * Builds and starts a mesh gateway. The beacon manager and connection provider default to ones
 * made from the context, and the chainable with-methods can replace them. Each start method passes
 * them, with its chosen scanner, to Dagger.create, injects this object and starts the injected
 * gateway.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import android.app.Notification
import android.content.Context
import com.estimote.coresdk.service.BeaconManager
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger.Dagger
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import javax.inject.Inject

class MeshGateway(private val applicationContext: Context) {

    private var beaconManager: BeaconManager = BeaconManager(applicationContext)
    private var connectionProvider: DeviceConnectionProvider = DeviceConnectionProvider(applicationContext)

    /**
     * Set only by Dagger.injectInTo inside a start method; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var estimoteMeshGateway: EstimoteMeshGateway

    /**
     * Must be called before a start method, because start reads the current fields when it builds
     * the graph.
     */
    fun withBeaconManager(beaconManager: BeaconManager): MeshGateway {
        this.beaconManager = beaconManager
        return this
    }

    fun withDeviceConnectionProvider(connectionProvider: DeviceConnectionProvider): MeshGateway {
        this.connectionProvider = connectionProvider
        return this
    }

    fun startWithSimpleScanner(): MeshGatewayHandler {
        Dagger.create(applicationContext, beaconManager, connectionProvider, EstimoteBluetoothScannerFactory(applicationContext).getSimpleScanner())
        Dagger.injectInTo(this)
        return estimoteMeshGateway.start()
    }

    /**
     * Follows the same path as startWithSimpleScanner, but the scanner comes from
     * getScannerWithForegroundService with the given notification.
     */
    fun startWithForegroundScanner(notification: Notification): MeshGatewayHandler {
        Dagger.create(applicationContext, beaconManager, connectionProvider, EstimoteBluetoothScannerFactory(applicationContext).getScannerWithForegroundService(notification))
        Dagger.injectInTo(this)
        return estimoteMeshGateway.start()
    }

    interface MeshGatewayHandler {
        fun stop()
    }
}
