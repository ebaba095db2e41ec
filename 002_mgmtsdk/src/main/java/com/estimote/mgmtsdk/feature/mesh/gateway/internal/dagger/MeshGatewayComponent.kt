/*
 * Dagger component, scoped to MeshGatewayScope, that fills MeshGateway's injected members using
 * MeshGatewayModule.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway

import dagger.Component

@MeshGatewayScope
@Component(modules = [MeshGatewayModule::class])
internal interface MeshGatewayComponent {

    fun inject(meshGateway: MeshGateway)
}
