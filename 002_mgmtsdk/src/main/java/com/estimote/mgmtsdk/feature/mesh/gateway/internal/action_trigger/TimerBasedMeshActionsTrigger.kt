/*
 * Adapts TimerService ticks into sync requests, so requests arrive at the timer's pace and end or
 * fail when its stream does.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import io.reactivex.Observable

internal class TimerBasedMeshActionsTrigger(private val timer: TimerService): MeshActionsTrigger {

    override fun onSyncMeshBufferRequest(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> {
        return timer.onSyncMeshBufferTimerTick()
                .map {
                    // The tick value is ignored, and each tick gets a fresh request.
                    return@map MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest()
                }
    }

}
