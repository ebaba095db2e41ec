/*
 * Supplies the EstimoteLightGateway by passing a SyncDataFromCloudToMeshUseCase and a
 * ConfirmMeshSettingsToCloudUseCase to LightMeshGatewayModule.provideEstimoteLightMeshGateway.
 * Both input types are built by other factories in this package, which in turn need the trigger,
 * cloud, store, config, scan and confirm-version inputs. A single get() here can therefore pull a
 * large part of that graph through the supplied providers.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideEstimoteLightMeshGatewayFactory
    implements Factory<com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway> {
  private final LightMeshGatewayModule module;

  private final Provider<com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase> syncDataFromCloudToMeshUseCaseProvider;

  private final Provider<ConfirmMeshSettingsToCloudUseCase> confirmMeshSettingsToCloudUseCaseProvider;

  public LightMeshGatewayModule_ProvideEstimoteLightMeshGatewayFactory(
      LightMeshGatewayModule module,
      Provider<SyncDataFromCloudToMeshUseCase> syncDataFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmMeshSettingsToCloudUseCaseProvider) {
    // Each assert checks for a null argument only when assertions are enabled at run time.
    assert module != null;
    this.module = module;
    assert syncDataFromCloudToMeshUseCaseProvider != null;
    this.syncDataFromCloudToMeshUseCaseProvider = syncDataFromCloudToMeshUseCaseProvider;
    assert confirmMeshSettingsToCloudUseCaseProvider != null;
    this.confirmMeshSettingsToCloudUseCaseProvider = confirmMeshSettingsToCloudUseCaseProvider;
  }

  @Override
  public EstimoteLightGateway get() {
    // The sync use case is requested before the confirm use case. A null from the module raises a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideEstimoteLightMeshGateway(
            syncDataFromCloudToMeshUseCaseProvider.get(), confirmMeshSettingsToCloudUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor with the same argument order: module, sync provider,
   * confirm provider.
   */
  public static Factory<EstimoteLightGateway> create(
      LightMeshGatewayModule module,
      Provider<SyncDataFromCloudToMeshUseCase> syncDataFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmMeshSettingsToCloudUseCaseProvider) {
    return new LightMeshGatewayModule_ProvideEstimoteLightMeshGatewayFactory(
        module, syncDataFromCloudToMeshUseCaseProvider, confirmMeshSettingsToCloudUseCaseProvider);
  }
}
