/*
 * Dagger component scoped to LightMeshGatewayScope, built from LightMeshGatewayModule, whose only
 * job is filling a LightMeshGateway's injected fields.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger

import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway

import dagger.Component

@LightMeshGatewayScope
@Component(modules = [LightMeshGatewayModule::class])
internal interface LightMeshGatewayComponent {

    fun inject(lightMeshGateway: LightMeshGateway)

}
