/*
 * A use case's work begins in execute and ends when stop is called on the returned handler.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal interface GatewayUseCase {

    fun execute(): UseCaseExecutionHandler

    interface UseCaseExecutionHandler {
        fun stop()
    }
}
