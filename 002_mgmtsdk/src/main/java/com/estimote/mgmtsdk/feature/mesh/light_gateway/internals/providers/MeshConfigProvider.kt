/*
 * Common contract for sources that emit mesh network configs as an observable stream.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import io.reactivex.Observable

interface MeshConfigProvider {
    fun meshConfigsAsStream(): Observable<CloudMeshConfig>
}
