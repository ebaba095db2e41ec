/*
 * Builds ConfirmSettingsVersionBasedOnScannedConnectivityPackets for injection from a
 * BluetoothScanner, a LocalDataStore and a ManagementCloud. The three providers and the module are
 * fixed at construction. Each get() draws one value from each provider, in the order scanner,
 * store, cloud, and hands them to the module method, so every call yields whatever that method
 * builds from them.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory
    implements Factory<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> {
  private final MeshGatewayModule module;

  /**
   * The three provider fields are read only inside get(), so lookups wait until a value is
   * requested rather than happening at construction.
   */
  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<LocalDataStore> localDataStoreProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  public MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<LocalDataStore> localDataStoreProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    // With assertions disabled, a null argument is stored anyway and only surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert bluetoothScannerProvider != null;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    assert localDataStoreProvider != null;
    this.localDataStoreProvider = localDataStoreProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override
  public ConfirmSettingsVersionBasedOnScannedConnectivityPackets get() {
    // The scanner, store and cloud are fetched in that left-to-right order for each call; a null
    // from the module throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            bluetoothScannerProvider.get(), localDataStoreProvider.get(),
                managementCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the constructor; the arguments must keep the same order, since the three
   * provider types are distinct but positional.
   */
  public static Factory<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> create(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<LocalDataStore> localDataStoreProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    return new MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(
        module, bluetoothScannerProvider, localDataStoreProvider, managementCloudProvider);
  }
}
