/*
 * Holds one process-wide mesh gateway object graph. create builds a Dagger-generated component
 * from the four supplied platform objects and stores it in a static slot. injectInTo later uses
 * that component to fill a MeshGateway's dependencies. create must run before injectInTo. Each
 * create call replaces the stored instance, so gateways injected afterwards get a new graph.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import android.content.Context

import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway

internal class Dagger private constructor(
        applicationContext: Context,
        beaconManager: BeaconManager,
        connectionProvider: DeviceConnectionProvider,
        bluetoothScanner: BluetoothScanner) {

    companion object {
        private var instance: Dagger? = null

        /**
         * Throws instead of returning null, so injecting before create fails with a clear message.
         */
        private val DAGGER: Dagger
            get() = instance ?: throw IllegalStateException("Dagger needs to be initialized first!")

        fun create(applicationContext: Context,
                      beaconManager: BeaconManager,
                      connectionProvider: DeviceConnectionProvider,
                      bluetoothScanner: BluetoothScanner): Dagger {
            // Overwrites any earlier instance; objects from the previous graph are not reused.
            instance = Dagger(applicationContext, beaconManager, connectionProvider, bluetoothScanner)
            return instance!!
        }

        fun injectInTo(meshGateway: MeshGateway) {
            DAGGER.meshGatewayComponent.inject(meshGateway)
        }
    }

    /**
     * Built eagerly during construction, straight from the constructor parameters, which are not
     * kept as fields.
     */
    private val meshGatewayComponent =
            DaggerMeshGatewayComponent
                    .builder()
                    .meshGatewayModule(
                            MeshGatewayModule(
                                    applicationContext,
                                    beaconManager,
                                    connectionProvider,
                                    bluetoothScanner))
                    .build()
}
