/*
 * Supplies the TimerService that LightMeshGatewayModule.provideTimerService builds from a
 * MeshGatewayConfiguration taken from its provider. The configuration type is the output of the
 * configuration factory in this package, and TimerService is in turn the input of the
 * actions-trigger factory.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideTimerServiceFactory
        implements Factory<TimerService> {
    private final LightMeshGatewayModule module;

    /**
     * Source of the configuration passed as the module method's only argument.
     */
    private final Provider<MeshGatewayConfiguration> configurationProvider;

    public LightMeshGatewayModule_ProvideTimerServiceFactory(LightMeshGatewayModule module,
                                                             Provider<MeshGatewayConfiguration> configurationProvider) {
        assert module != null;
        this.module = module;
        assert configurationProvider != null;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public TimerService get() {
        // Looks up the configuration on every call. A null timer service leads to a
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideTimerService(configurationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static builder matching the constructor.
     */
    public static Factory<TimerService> create(LightMeshGatewayModule module,
                                               Provider<MeshGatewayConfiguration> configurationProvider) {
        return new LightMeshGatewayModule_ProvideTimerServiceFactory(module, configurationProvider);
    }
}
