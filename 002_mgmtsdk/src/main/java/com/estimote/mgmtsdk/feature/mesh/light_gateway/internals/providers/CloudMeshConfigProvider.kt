/*
 * Turns the cloud's list of configured mesh networks into a stream of single mesh configs, logging
 * the ids at list and item level.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers

import android.util.Log
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import io.reactivex.Observable

class CloudMeshConfigProvider(private val managementCloud: ManagementCloud) : MeshConfigProvider {

    override fun meshConfigsAsStream(): Observable<CloudMeshConfig> =
        managementCloud.meshesList
            .onErrorResumeNext { _: Throwable ->
                Observable.just(emptyList())
            }
            .doOnNext { m ->
                Log.d("LIGHT_GATEWAY", "CloudMeshConfigProvider::meshConfigsAsStream - Mesh Networks configured on cloud: ${m.map { it.meshId }}")
            }
            .flatMapIterable { it }
            .doOnNext {
                Log.d("LIGHT_GATEWAY", "CloudMeshConfigProvider::meshConfigsAsStream() - emitting mesh: ${it.meshId}")
            }
}
