/*
 * Supplies a PushMessageBufferFromCloudToMeshUseCase by passing a BeaconManager, a
 * DeviceConnectionProvider and a MeshGatewayConfiguration to
 * MeshGatewayModule.providePushMessageBufferFromCloudToMeshUseCase. The constructor stores the
 * three providers and get() alone reads them. Their values are therefore obtained only when the
 * use case is requested, and again on every request.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.PushMessageBufferFromCloudToMeshUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvidePushMessageBufferFromCloudToMeshUseCaseFactory
    implements Factory<PushMessageBufferFromCloudToMeshUseCase> {
  private final MeshGatewayModule module;
  private final Provider<BeaconManager> beaconManagerProvider;
  private final Provider<DeviceConnectionProvider> connectionProvider;
  private final Provider<MeshGatewayConfiguration> configurationProvider;

  public MeshGatewayModule_ProvidePushMessageBufferFromCloudToMeshUseCaseFactory(
      MeshGatewayModule module,
      Provider<BeaconManager> beaconManagerProvider,
      Provider<DeviceConnectionProvider> connectionProvider,
      Provider<MeshGatewayConfiguration> configurationProvider) {
    // Each assert checks one argument only when Java assertions are enabled. Otherwise a null
    // provider is stored, and get() fails with a NullPointerException when it dereferences it.
    assert module != null;
    this.module = module;
    assert beaconManagerProvider != null;
    this.beaconManagerProvider = beaconManagerProvider;
    assert connectionProvider != null;
    this.connectionProvider = connectionProvider;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public PushMessageBufferFromCloudToMeshUseCase get() {
    // Java evaluates arguments left to right, so the beacon manager is fetched before the
    // connection provider, and the configuration comes last. A null use case from the module
    // raises a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePushMessageBufferFromCloudToMeshUseCase(
            beaconManagerProvider.get(),
            connectionProvider.get(),
            configurationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds the same factory as the constructor and returns it typed as Factory, for callers that
   * only need get().
   */
  public static Factory<PushMessageBufferFromCloudToMeshUseCase> create(
      MeshGatewayModule module,
      Provider<BeaconManager> beaconManagerProvider,
      Provider<DeviceConnectionProvider> connectionProvider,
      Provider<MeshGatewayConfiguration> configurationProvider) {
    return new MeshGatewayModule_ProvidePushMessageBufferFromCloudToMeshUseCaseFactory(
        module, beaconManagerProvider, connectionProvider, configurationProvider);
  }
}
