/*
 * Builds the EstimoteMeshGateway from four use cases: syncing data from the cloud to meshes,
 * confirming mesh settings, reading mesh reports, and executing mesh commands. The second and
 * fourth have the types produced by the confirm-settings and execute-command factories beside this
 * one. The module and the four providers are fixed at construction. Each get() fetches one value
 * from every provider and gives them to the module's provideMeshGateway, so the gateway holds
 * whatever instances the providers return at that moment.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideMeshGatewayFactory
    implements Factory<EstimoteMeshGateway> {
  private final MeshGatewayModule module;

  /**
   * Read first in get(); its value is the first argument of provideMeshGateway.
   */
  private final Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
      syncFromCloudToMeshUseCaseProvider;

  private final Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider;

  private final Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider;

  private final Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider;

  /**
   * Parameter order here matches the order in which get() passes the use cases to the module
   * method.
   */
  public MeshGatewayModule_ProvideMeshGatewayFactory(
      MeshGatewayModule module,
      Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
          syncFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider,
      Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider,
      Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider) {
    // Only checked when the JVM runs with assertions enabled; without them a null provider is
    // accepted and fails with a NullPointerException when get() calls it.
    assert module != null;
    this.module = module;
    assert syncFromCloudToMeshUseCaseProvider != null;
    this.syncFromCloudToMeshUseCaseProvider = syncFromCloudToMeshUseCaseProvider;
    assert confirmSettingsUseCaseProvider != null;
    this.confirmSettingsUseCaseProvider = confirmSettingsUseCaseProvider;
    assert readMeshReportUseCaseProvider != null;
    this.readMeshReportUseCaseProvider = readMeshReportUseCaseProvider;
    assert executeMeshCommandUseCaseProvider != null;
    this.executeMeshCommandUseCaseProvider = executeMeshCommandUseCaseProvider;
  }

  @Override
  public EstimoteMeshGateway get() {
    // Providers are called left to right, so if one throws, the rest are not queried; a null
    // gateway from the module throws NullPointerException with the given message.
    return Preconditions.checkNotNull(
        module.provideMeshGateway(
            syncFromCloudToMeshUseCaseProvider.get(),
            confirmSettingsUseCaseProvider.get(),
            readMeshReportUseCaseProvider.get(),
            executeMeshCommandUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, taking the module and the four providers in the same
   * order.
   */
  public static Factory<EstimoteMeshGateway> create(
      MeshGatewayModule module,
      Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
          syncFromCloudToMeshUseCaseProvider,
      Provider<ConfirmMeshSettingsToCloudUseCase> confirmSettingsUseCaseProvider,
      Provider<ReadMeshReportUseCase> readMeshReportUseCaseProvider,
      Provider<ExecuteMeshCommandUseCase> executeMeshCommandUseCaseProvider) {
    return new MeshGatewayModule_ProvideMeshGatewayFactory(
        module, syncFromCloudToMeshUseCaseProvider, confirmSettingsUseCaseProvider,
        readMeshReportUseCaseProvider, executeMeshCommandUseCaseProvider);
  }
}
