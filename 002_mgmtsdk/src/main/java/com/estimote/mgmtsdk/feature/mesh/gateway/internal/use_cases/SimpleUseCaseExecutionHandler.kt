package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

/** Use case's lifecycle is passed as a dispose callback */
internal class SimpleUseCaseExecutionHandler(private val onStopAction: () -> Unit) : GatewayUseCase.UseCaseExecutionHandler {

    /**
     * Every call runs the callback; repeated calls are not filtered here.
     */
    override fun stop() {
        this.onStopAction.invoke()
    }
}
