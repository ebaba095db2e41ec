/*
 * Supplies a MeshActionsTrigger by calling MeshGatewayModule.provideActionTrigger with the
 * TimerService taken from the injected provider. The component wraps this factory in DoubleCheck,
 * so the module is asked only once per component.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class MeshGatewayModule_ProvideActionTriggerFactory
        implements Factory<MeshActionsTrigger> {
    private final MeshGatewayModule module;

    private final Provider<TimerService> timerServiceProvider;

    public MeshGatewayModule_ProvideActionTriggerFactory(
            MeshGatewayModule module, Provider<TimerService> timerServiceProvider) {
        assert module != null;
        this.module = module;
        assert timerServiceProvider != null;
        this.timerServiceProvider = timerServiceProvider;
    }

    @Override
    public MeshActionsTrigger get() {
        // Each get fetches a timer service and calls the module again. A null result from the
        // module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(
                module.provideActionTrigger(timerServiceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MeshActionsTrigger> create(
            MeshGatewayModule module, Provider<TimerService> timerServiceProvider) {
        return new MeshGatewayModule_ProvideActionTriggerFactory(module, timerServiceProvider);
    }
}
