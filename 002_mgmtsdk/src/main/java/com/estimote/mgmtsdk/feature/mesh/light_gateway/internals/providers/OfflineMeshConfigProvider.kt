/*
 * Supplies one mesh config built from a caller-given mesh id and device ids, with no network
 * access; it emits once, then completes.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import io.reactivex.Observable

class OfflineMeshConfigProvider(private val meshId: Long,
                                private val deviceIds: List<String>) : MeshConfigProvider {


    override fun meshConfigsAsStream(): Observable<CloudMeshConfig> =
        Observable.just(CloudMeshConfig(meshId, deviceIds))
}
