/*
 * Marks bindings created once per light mesh gateway component, and keeps the annotation at
 * runtime.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class LightMeshGatewayScope
