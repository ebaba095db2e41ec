/*
 * Produces ConfirmSettingsVersionBasedOnScannedConnectivityPackets by combining a LocalDataStore
 * and a ManagementCloud, each fetched from its provider, through
 * LightMeshGatewayModule.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets. Every
 * get() call repeats the provider lookups and the module call. Whether callers share one instance
 * therefore depends on the providers and the module, not on this class.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory
        implements Factory<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> {
  private final LightMeshGatewayModule module;

  /**
   * Provider of the store passed first to the module method; the fully qualified type is the same
   * LocalDataStore as the import.
   */
  private final Provider<com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore> localDataStoreProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  public LightMeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(
          LightMeshGatewayModule module,
      Provider<LocalDataStore> localDataStoreProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    assert module != null;
    this.module = module;
    assert localDataStoreProvider != null;
    this.localDataStoreProvider = localDataStoreProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override
  public ConfirmSettingsVersionBasedOnScannedConnectivityPackets get() {
    // Fetches the store before the cloud client, then throws a NullPointerException with the fixed
    // message if the module yields null.
    return Preconditions.checkNotNull(
        module.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            localDataStoreProvider.get(), managementCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static way to build the factory from the same three inputs the constructor takes.
   */
  public static Factory<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> create(
          LightMeshGatewayModule module,
          Provider<LocalDataStore> localDataStoreProvider,
          Provider<ManagementCloud> managementCloudProvider) {
    return new LightMeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(
            module, localDataStoreProvider, managementCloudProvider);
  }
}
