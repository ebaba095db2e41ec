/*
 * Assembles the SyncDataFromCloudToMeshUseCase from four collaborators: a MeshActionsTrigger, a
 * ManagementCloud, a LocalDataStore and a MeshConfigProvider. Each is pulled from its provider and
 * passed to LightMeshGatewayModule.provideSyncDataFromCloudToMeshUseCase. All four input types are
 * produced by other factories in this package, so one get() can reach the timer service and
 * gateway configuration behind the trigger. Nothing is cached here; each get() repeats the lookups
 * and the module call.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProvider;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideSyncDataFromCloudToMeshUseCaseFactory
    implements Factory<com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase> {
  private final LightMeshGatewayModule module;

  /**
   * Supplies the MeshActionsTrigger passed first to the module method.
   */
  private final Provider<MeshActionsTrigger> syncFromCloudTriggerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  private final Provider<LocalDataStore> dataStoreProvider;

  /**
   * Calling get() on this field yields a MeshConfigProvider instance, which is the fourth module
   * argument.
   */
  private final Provider<MeshConfigProvider> meshConfigProvider;

  public LightMeshGatewayModule_ProvideSyncDataFromCloudToMeshUseCaseFactory(
      LightMeshGatewayModule module,
      Provider<MeshActionsTrigger> syncFromCloudTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider,
      Provider<MeshConfigProvider> meshConfigProvider) {
    // These null checks run only when assertions are enabled at run time.
    assert module != null;
    this.module = module;
    assert syncFromCloudTriggerProvider != null;
    this.syncFromCloudTriggerProvider = syncFromCloudTriggerProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert meshConfigProvider != null;
    this.meshConfigProvider = meshConfigProvider;
  }

  @Override
  public SyncDataFromCloudToMeshUseCase get() {
    // Arguments are obtained in this order: trigger, cloud, store, config provider. A null result
    // throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSyncDataFromCloudToMeshUseCase(
            syncFromCloudTriggerProvider.get(),
            managementCloudProvider.get(),
            dataStoreProvider.get(),
            meshConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static builder whose parameters follow the constructor's order.
   */
  public static Factory<SyncDataFromCloudToMeshUseCase> create(
          LightMeshGatewayModule module,
          Provider<MeshActionsTrigger> syncFromCloudTriggerProvider,
          Provider<ManagementCloud> managementCloudProvider,
          Provider<LocalDataStore> dataStoreProvider,
          Provider<MeshConfigProvider> meshConfigProvider) {
    return new LightMeshGatewayModule_ProvideSyncDataFromCloudToMeshUseCaseFactory(
            module, syncFromCloudTriggerProvider, managementCloudProvider, dataStoreProvider, meshConfigProvider);
  }
}
