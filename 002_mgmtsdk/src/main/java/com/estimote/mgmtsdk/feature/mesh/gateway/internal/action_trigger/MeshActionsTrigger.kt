/*
 * Exposes sync-mesh-buffer requests as an RxJava Observable; the sealed request type has one
 * subtype, which carries no data.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import io.reactivex.Observable

interface MeshActionsTrigger {

    fun onSyncMeshBufferRequest(): Observable<MeshActionsTriggerRequest.SyncMeshBufferRequest>

    sealed class MeshActionsTriggerRequest {

        class SyncMeshBufferRequest: MeshActionsTriggerRequest()

    }

}
