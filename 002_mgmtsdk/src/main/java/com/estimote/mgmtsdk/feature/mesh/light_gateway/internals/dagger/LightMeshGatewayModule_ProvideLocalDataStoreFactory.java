/*
 * Hands out the LocalDataStore made by LightMeshGatewayModule.provideLocalDataStore, which takes
 * no inputs, so the module is the only state this factory holds.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LightMeshGatewayModule_ProvideLocalDataStoreFactory
        implements Factory<LocalDataStore> {
    private final LightMeshGatewayModule module;

    public LightMeshGatewayModule_ProvideLocalDataStoreFactory(LightMeshGatewayModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LocalDataStore get() {
        // Calls the module on every get(); a null store triggers a NullPointerException with the
        // message below.
        return Preconditions.checkNotNull(
                module.provideLocalDataStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LocalDataStore> create(LightMeshGatewayModule module) {
        return new LightMeshGatewayModule_ProvideLocalDataStoreFactory(module);
    }
}
