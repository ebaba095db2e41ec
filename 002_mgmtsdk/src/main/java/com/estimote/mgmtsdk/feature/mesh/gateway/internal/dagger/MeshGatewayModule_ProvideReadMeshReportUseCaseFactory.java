/*
 * Builds a ReadMeshReportUseCase by resolving a BluetoothScanner, a ManagementCloud and a
 * LocalDataStore from their providers and passing them to the module's
 * provideReadMeshReportUseCase method. The constructor and create only store references, so
 * nothing is resolved until get() runs. Each get() resolves all three providers again and calls
 * the module again, so any sharing of instances comes from how the caller wraps these providers.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideReadMeshReportUseCaseFactory
    implements Factory<ReadMeshReportUseCase> {
  private final MeshGatewayModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  private final Provider<LocalDataStore> dataStoreProvider;

  public MeshGatewayModule_ProvideReadMeshReportUseCaseFactory(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    // These asserts run only when assertions are enabled in the JVM; otherwise a null argument is
    // kept and fails later as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert bluetoothScannerProvider != null;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ReadMeshReportUseCase get() {
    // A null result from the module becomes a NullPointerException carrying this message instead
    // of being handed to the caller.
    return Preconditions.checkNotNull(
        module.provideReadMeshReportUseCase(

            bluetoothScannerProvider.get(), managementCloudProvider.get(), dataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReadMeshReportUseCase> create(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    return new MeshGatewayModule_ProvideReadMeshReportUseCaseFactory(
        module, bluetoothScannerProvider, managementCloudProvider, dataStoreProvider);
  }
}
