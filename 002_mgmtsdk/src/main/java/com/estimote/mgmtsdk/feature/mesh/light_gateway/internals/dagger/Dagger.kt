/*
 * Keeps one process-wide holder for the light gateway's Dagger component in a companion field.
 * create builds a new holder, which builds the component from a module wrapping the given
 * dependencies, and stores it as the current instance. injectInTo then uses that current component
 * to fill a LightMeshGateway's injected fields. Calling injectInTo before any create fails with
 * IllegalStateException.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger

import android.content.Context

import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProviderDescriptor

internal class Dagger private constructor (
    applicationContext: Context,
    private val beaconManager: BeaconManager,
    private val connectionProvider: DeviceConnectionProvider,
    private val bluetoothScanner: BluetoothScanner,
    private val meshConfigDescriptor: MeshConfigProviderDescriptor
) {

    /**
     * Built eagerly in the constructor, so all module inputs must be ready when create is called.
     */
    val lightGatewayComponent = DaggerLightMeshGatewayComponent.builder()
        .lightMeshGatewayModule(
            LightMeshGatewayModule(
                applicationContext,
                beaconManager,
                connectionProvider,
                bluetoothScanner,
                meshConfigDescriptor
            )
        )
        .build()

    companion object {

        private var instance: Dagger? = null

        private fun getDagger(): Dagger {
            // Fails loudly instead of returning null, so injection can't go ahead without a graph.
            return this.instance ?: throw IllegalStateException("Dagger needs to be initialized first!")
        }

        fun create(
            applicationContext: Context,
            beaconManager: BeaconManager,
            connectionProvider: DeviceConnectionProvider,
            bluetoothScanner: BluetoothScanner,
            meshConfigDescriptor: MeshConfigProviderDescriptor
        ) = Dagger(
            applicationContext,
            beaconManager,
            connectionProvider,
            bluetoothScanner,
            meshConfigDescriptor
        ).also {
            // Each create replaces the previous instance, so later injections use the newest graph
            // and its mesh setup.
            instance = it
        }

        fun injectInTo(lightMeshGateway: LightMeshGateway) {
            getDagger().lightGatewayComponent.inject(lightMeshGateway)
        }

    }

}
