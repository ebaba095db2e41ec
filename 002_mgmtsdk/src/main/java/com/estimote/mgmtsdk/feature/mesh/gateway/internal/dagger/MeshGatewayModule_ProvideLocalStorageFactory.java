/*
 * Supplies a LocalDataStore by calling MeshGatewayModule.provideLocalStorage on each get() call,
 * and throws a NullPointerException when the module returns null.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideLocalStorageFactory
    implements Factory<LocalDataStore> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideLocalStorageFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocalDataStore get() {
    // The module method takes no dependencies, so the module alone decides the result, and each
    // call invokes it again.
    return Preconditions.checkNotNull(
        module.provideLocalStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalDataStore> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideLocalStorageFactory(module);
  }
}
