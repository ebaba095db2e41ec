package com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import io.reactivex.Observable
import io.reactivex.schedulers.Timed

internal class RxTimerService(
    private val configuration: MeshGatewayConfiguration
) : TimerService {
    /**
     * Emits Timed(0) at once, then interval values 0, 1, 2… with elapsed time, so value 0 arrives
     * twice.
     */
    override fun onSyncMeshBufferTimerTick(): Observable<Timed<Long>> {
        // The extra zero tick makes the first sync happen right away instead of after one interval.
        return Observable.merge(
            Observable.interval(
                MeshGatewayConfiguration.syncMeshBufferTimeIntervalValue,
                MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit
            ).timeInterval(),
            Observable.just(
                Timed(0L, 0L, MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit)
            )
        )
    }
}
