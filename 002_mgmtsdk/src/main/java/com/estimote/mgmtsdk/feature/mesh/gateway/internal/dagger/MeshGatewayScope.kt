/*
 * Dagger scope annotation; bindings marked with it are created once per component instance.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class MeshGatewayScope
