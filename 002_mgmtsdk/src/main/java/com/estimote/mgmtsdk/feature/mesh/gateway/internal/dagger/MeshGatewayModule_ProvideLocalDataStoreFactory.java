/*
 * Supplies LocalDataStore for injection by forwarding each get() call to provideLocalDataStore on
 * the module given at construction.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideLocalDataStoreFactory implements Factory<LocalDataStore> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideLocalDataStoreFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocalDataStore get() {
    // No instance is kept here, so each call goes back to the module; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideLocalDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalDataStore> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideLocalDataStoreFactory(module);
  }
}
