/*
 * Adapts a no-argument Kotlin lambda into an RxJava Action whose run simply invokes it.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Action

internal class ActionFromFunction0(private val function: () -> Unit) : Action {
    override fun run() {
        function.invoke()
    }
}
