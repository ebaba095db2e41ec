/*
 * Contract for a handler whose running work can be ended through stop.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases

interface UseCaseHandler {

    fun stop()
}
