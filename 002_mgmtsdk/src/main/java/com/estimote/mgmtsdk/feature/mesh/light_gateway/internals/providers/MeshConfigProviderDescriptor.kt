/*
 * Sealed choice of mesh config source: the cloud, or a fixed offline mesh given by id and device
 * ids.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers

sealed class MeshConfigProviderDescriptor {

    class CloudMeshConfigProviderDescriptor: MeshConfigProviderDescriptor()

    class OfflineMeshConfigProviderDescriptor(val meshId: Long,
                                              val deviceIds: List<String>): MeshConfigProviderDescriptor()

}
