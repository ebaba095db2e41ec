/*
 * Starts packet scanning and settings-version confirmation together, and returns one handler whose
 * stop ends both.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal class ConfirmMeshSettingsToCloudUseCase(
    private val scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
    private val confirmSettingsVersionBasedOnScannedConnectivityPackets: ConfirmSettingsVersionBasedOnScannedConnectivityPackets
) : GatewayUseCase {
    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        // Both executions begin here, scanning first, and neither stops until the stop of the
        // returned handler runs.
        val meshScanHandler = scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase.execute()
        val confirmHandler = confirmSettingsVersionBasedOnScannedConnectivityPackets.execute()
        return SimpleUseCaseExecutionHandler(
            {
                meshScanHandler.stop()
                confirmHandler.stop()
            }
        )
    }
}
