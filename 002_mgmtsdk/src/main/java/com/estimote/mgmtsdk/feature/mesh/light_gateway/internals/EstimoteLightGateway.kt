/*
 * Runs the gateway's two background jobs together: syncing data from the cloud down to the mesh,
 * and confirming mesh settings back to the cloud. start launches both right away. It wraps their
 * handlers in one ExecutionHandler, so the caller stops both jobs with a single call.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase

internal class EstimoteLightGateway (
    private val syncDataFromCloudToMeshUseCase: SyncDataFromCloudToMeshUseCase,
    private val confirmMeshSettingsToCloudUseCase: ConfirmMeshSettingsToCloudUseCase
) {

    fun start() : LightMeshGateway.ExecutionHandler {
        val syncHandler = syncDataFromCloudToMeshUseCase
            .start()

        val confirmHandler = confirmMeshSettingsToCloudUseCase
            .execute()

        // Both handlers are captured here, so this one object owns stopping both jobs.
        return object : LightMeshGateway.ExecutionHandler {
            override fun stop() {
                syncHandler.stop()
                confirmHandler.stop()
            }
        }
    }

}
