/*
 * Builds ExecuteMeshCommandUseCase for injection from five dependencies: a BeaconManager, a
 * DeviceConnectionProvider, a MeshGatewayConfiguration, a LocalDataStore and a ManagementCloud.
 * The module and one provider per dependency are stored at construction and never changed. On each
 * get() the providers are queried once each, in field order, and the results go straight to the
 * module's provideExecuteMeshCommandUseCase.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory
    implements Factory<ExecuteMeshCommandUseCase> {
  private final MeshGatewayModule module;

  /**
   * Each provider field maps to one parameter of the module method in the same position; the order
   * of arguments in get() must match it.
   */
  private final Provider<BeaconManager> beaconManagerProvider;

  private final Provider<DeviceConnectionProvider> connectionProvider;

  private final Provider<MeshGatewayConfiguration> configurationProvider;

  private final Provider<LocalDataStore> dataStoreProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  public MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory(
      MeshGatewayModule module,
      Provider<BeaconManager> beaconManagerProvider,
      Provider<DeviceConnectionProvider> connectionProvider,
      Provider<MeshGatewayConfiguration> configurationProvider,
      Provider<LocalDataStore> dataStoreProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    // Assertions are active only with assertions enabled in the JVM; without them a null provider
    // is kept and fails with a NullPointerException when get() first calls it.
    assert module != null;
    this.module = module;
    assert beaconManagerProvider != null;
    this.beaconManagerProvider = beaconManagerProvider;
    assert connectionProvider != null;
    this.connectionProvider = connectionProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override
  public ExecuteMeshCommandUseCase get() {
    // Arguments are evaluated left to right, so a provider that throws stops the later ones from
    // being queried at all; a null result from the module throws NullPointerException with the
    // given message.
    return Preconditions.checkNotNull(
        module.provideExecuteMeshCommandUseCase(
            beaconManagerProvider.get(),
            connectionProvider.get(),
            configurationProvider.get(),
            dataStoreProvider.get(),
            managementCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor with the same parameter order.
   */
  public static Factory<ExecuteMeshCommandUseCase> create(
      MeshGatewayModule module,
      Provider<BeaconManager> beaconManagerProvider,
      Provider<DeviceConnectionProvider> connectionProvider,
      Provider<MeshGatewayConfiguration> configurationProvider,
      Provider<LocalDataStore> dataStoreProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    return new MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory(
        module,
        beaconManagerProvider,
        connectionProvider,
        configurationProvider,
        dataStoreProvider,
        managementCloudProvider);
  }
}
