/*
 * Yields a MeshActionsTrigger built by LightMeshGatewayModule.provideMeshActionsTrigger from a
 * TimerService taken from its provider. The TimerService type is itself produced by the
 * timer-service factory in this package from a MeshGatewayConfiguration.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideMeshActionsTriggerFactory
        implements Factory<MeshActionsTrigger> {
    private final LightMeshGatewayModule module;

    private final Provider<TimerService> timerServiceProvider;

    public LightMeshGatewayModule_ProvideMeshActionsTriggerFactory(
            LightMeshGatewayModule module, Provider<TimerService> timerServiceProvider) {
        assert module != null;
        this.module = module;
        assert timerServiceProvider != null;
        this.timerServiceProvider = timerServiceProvider;
    }

    @Override
    public MeshActionsTrigger get() {
        // The timer service is requested from the provider on each call. A null trigger becomes a
        // NullPointerException carrying the message below.
        return Preconditions.checkNotNull(
                module.provideMeshActionsTrigger(timerServiceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static counterpart of the constructor.
     */
    public static Factory<MeshActionsTrigger> create(
            LightMeshGatewayModule module, Provider<TimerService> timerServiceProvider) {
        return new LightMeshGatewayModule_ProvideMeshActionsTriggerFactory(module, timerServiceProvider);
    }
}
