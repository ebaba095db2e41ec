/*
 * Builds a ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase by resolving a
 * BluetoothScanner and a LocalDataStore and passing them, in that order, to the module's matching
 * provide method. Construction only keeps references. Every get() call resolves both providers
 * afresh and asks the module for a new result, so having one shared store per graph depends on the
 * store provider caching its value.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
    implements Factory<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> {
  private final MeshGatewayModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<LocalDataStore> localDataStoreProvider;

  public MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<LocalDataStore> localDataStoreProvider) {
    // These checks are skipped unless assertions are enabled, so a null module or provider may
    // only show up on the first get().
    assert module != null;
    this.module = module;
    assert bluetoothScannerProvider != null;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    assert localDataStoreProvider != null;
    this.localDataStoreProvider = localDataStoreProvider;
  }

  @Override
  public ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase get() {
    // Rejects a null use case from the module with a NullPointerException that carries the message
    // below.
    return Preconditions.checkNotNull(
        module.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(

            bluetoothScannerProvider.get(), localDataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> create(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<LocalDataStore> localDataStoreProvider) {
    return new MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
        module, bluetoothScannerProvider, localDataStoreProvider);
  }
}
