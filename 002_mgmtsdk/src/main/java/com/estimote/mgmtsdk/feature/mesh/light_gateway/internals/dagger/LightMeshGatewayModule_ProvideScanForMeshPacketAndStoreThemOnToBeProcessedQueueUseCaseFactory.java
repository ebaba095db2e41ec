/*
 * Builds the ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase from a LocalDataStore via
 * LightMeshGatewayModule.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase. The
 * result is one of the two inputs of the confirm-mesh-settings factory in this package. The same
 * LocalDataStore type also feeds the confirm-version and sync factories.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
    implements Factory<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> {
  private final LightMeshGatewayModule module;

  /**
   * Written with the fully qualified name, but it is the same LocalDataStore type as the import.
   */
  private final Provider<com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore> localDataStoreProvider;

  public LightMeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
          LightMeshGatewayModule module,
      Provider<LocalDataStore> localDataStoreProvider) {
    assert module != null;
    this.module = module;
    assert localDataStoreProvider != null;
    this.localDataStoreProvider = localDataStoreProvider;
  }

  @Override
  public ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase get() {
    // The store is fetched on each call and passed as the only argument. A null result becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            localDataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor.
   */
  public static Factory<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> create(
          LightMeshGatewayModule module,
          Provider<LocalDataStore> localDataStoreProvider) {
    return new LightMeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
            module, localDataStoreProvider);
  }
}
