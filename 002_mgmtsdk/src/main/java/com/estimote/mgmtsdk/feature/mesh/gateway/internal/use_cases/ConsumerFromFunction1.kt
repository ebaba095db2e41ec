/*
 * Adapts a one-argument Kotlin lambda into an RxJava Consumer, handing each accepted value
 * straight to the lambda.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Consumer

internal class ConsumerFromFunction1<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        function.invoke(value)
    }
}
