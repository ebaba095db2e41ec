/*
 * Returns the MeshGatewayConfiguration built by
 * LightMeshGatewayModule.provideMeshGatewayConfiguration, which needs no inputs. The timer-service
 * factory in this package takes this type as its input.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LightMeshGatewayModule_ProvideMeshGatewayConfigurationFactory
        implements Factory<MeshGatewayConfiguration> {
    private final LightMeshGatewayModule module;

    public LightMeshGatewayModule_ProvideMeshGatewayConfigurationFactory(
            LightMeshGatewayModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public MeshGatewayConfiguration get() {
        // Each get() calls the module again; if it returns null, checkNotNull throws a
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideMeshGatewayConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MeshGatewayConfiguration> create(LightMeshGatewayModule module) {
        return new LightMeshGatewayModule_ProvideMeshGatewayConfigurationFactory(module);
    }
}
