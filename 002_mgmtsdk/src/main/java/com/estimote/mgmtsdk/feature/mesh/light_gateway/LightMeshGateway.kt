/*
 * Public entry point that starts a light mesh gateway and hands back a handle for stopping it. The
 * context-based connection provider and beacon manager are built once, when the object is created.
 * The mesh setup source is chosen before start: cloud by default, or an offline mesh id and device
 * list. startWithScanner builds the dependency graph from these pieces and the given scanner,
 * injects the internal gateway into this object and starts it. Call withOfflineMeshSetup before
 * startWithScanner, because the descriptor is read only when the graph is created.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway

import android.content.Context

import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger.Dagger
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProviderDescriptor

import javax.inject.Inject

class LightMeshGateway (
    private val applicationContext: Context
) {

    /**
     * Set only by the injection in startWithScanner; reading it before that throws because it is
     * lateinit.
     */
    @Inject
    internal lateinit var gateway: EstimoteLightGateway

    private val connectionProvider: DeviceConnectionProvider = DeviceConnectionProvider(applicationContext)
    private val beaconManager = BeaconManager(applicationContext)

    private var meshConfigDescriptor: MeshConfigProviderDescriptor = MeshConfigProviderDescriptor.CloudMeshConfigProviderDescriptor()

    /**
     * Returns this so the call can be chained straight into startWithScanner.
     */
    fun withOfflineMeshSetup(meshId: Long, deviceIds: List<String>): LightMeshGateway {
        meshConfigDescriptor = MeshConfigProviderDescriptor.OfflineMeshConfigProviderDescriptor(
            meshId,
            deviceIds
        )
        return this
    }

    fun startWithScanner(bluetoothScanner: BluetoothScanner): ExecutionHandler {
        Dagger.create(
            applicationContext,
            beaconManager,
            connectionProvider,
            bluetoothScanner,
            meshConfigDescriptor
        )
        // Must run after create, which stores the graph that injection reads, and before gateway
        // is touched.
        Dagger.injectInTo(this)

        return gateway.start()
    }

    /**
     * Returned by start; stop ends every task that the started gateway launched.
     */
    interface ExecutionHandler {
        fun stop()
    }
}
