/*
 * Builds a SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase from three dependencies: a
 * MeshActionsTrigger, a ManagementCloud and a LocalDataStore, each taken from its provider and
 * passed to the module's provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase. The static
 * create method and the constructor only hold on to the module and the providers. Each get()
 * resolves the trigger first, then the cloud, then the store, following Java's left-to-right
 * argument order. It calls the module once per call and does not cache the result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory
    implements Factory<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> {
  private final MeshGatewayModule module;

  private final Provider<MeshActionsTrigger> actionsTriggerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  private final Provider<LocalDataStore> dataStoreProvider;

  public MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory(
      MeshGatewayModule module,
      Provider<MeshActionsTrigger> actionsTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    // These null checks depend on assertions being enabled; without them a missing provider is
    // detected only when get() dereferences it.
    assert module != null;
    this.module = module;
    assert actionsTriggerProvider != null;
    this.actionsTriggerProvider = actionsTriggerProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase get() {
    // If the module returns null, checkNotNull throws a NullPointerException with the message
    // below instead of returning it.
    return Preconditions.checkNotNull(
        module.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(

            actionsTriggerProvider.get(), managementCloudProvider.get(), dataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> create(
      MeshGatewayModule module,
      Provider<MeshActionsTrigger> actionsTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    return new MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory(
        module, actionsTriggerProvider, managementCloudProvider, dataStoreProvider);
  }
}
