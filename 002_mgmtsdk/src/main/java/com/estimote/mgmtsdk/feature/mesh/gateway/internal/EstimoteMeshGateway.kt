/*
 * Runs four use cases as one gateway. start executes each of them once, in a fixed order, and
 * bundles the four handles they return into a single handler whose stop stops them all.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase

internal class EstimoteMeshGateway(private val synchroniseDataFromCloudToMeshesOnSyncRequestUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
                                   private val confirmMeshSettingsToCloudUseCase: ConfirmMeshSettingsToCloudUseCase,
                                   private val readMeshReportUseCase: ReadMeshReportUseCase,
                                   private val executeMeshCommandUseCase: ExecuteMeshCommandUseCase) {

    /**
     * Each call to start executes all four use cases again and captures new handles. A handler's
     * stop affects only the handles captured by the start call that returned it.
     */
    fun start(): MeshGateway.MeshGatewayHandler {
        val syncDataFromCloudToMeshHandler = synchroniseDataFromCloudToMeshesOnSyncRequestUseCase.execute()
        val confirmMeshSettingsHandler = confirmMeshSettingsToCloudUseCase.execute()
        val readReportHandler = readMeshReportUseCase.execute()
        val executeMeshCommandHandler = executeMeshCommandUseCase.execute()

        return object : MeshGateway.MeshGatewayHandler {
            override fun stop() {
                // Stops run in the same order the use cases were started. If one stop throws, the
                // later ones are not reached.
                syncDataFromCloudToMeshHandler.stop()
                confirmMeshSettingsHandler.stop()
                readReportHandler.stop()
                executeMeshCommandHandler.stop()
            }
        }
    }

}
