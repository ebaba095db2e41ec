/*
 * Supplies a SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase built from the push-to-mesh use
 * case, a MeshActionsTrigger and a ManagementCloud. The constructor stores the module and the
 * three providers. Each get() call reads every provider once and passes the values to
 * MeshGatewayModule.provideSynchroniseDataFromCloudToMeshesOnSynchRequestUseCase, and a null
 * result is refused.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.PushMessageBufferFromCloudToMeshUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSynchRequestUseCaseFactory
    implements Factory<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> {
  private final MeshGatewayModule module;
  /**
   * This provider is read only inside get(), so the push use case it supplies is obtained no
   * earlier than the first request for the sync use case.
   */
  private final Provider<PushMessageBufferFromCloudToMeshUseCase> useCaseProvider;
  private final Provider<MeshActionsTrigger> actionsTriggerProvider;
  private final Provider<ManagementCloud> managementCloudProvider;

  public MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSynchRequestUseCaseFactory(
      MeshGatewayModule module,
      Provider<PushMessageBufferFromCloudToMeshUseCase> useCaseProvider,
      Provider<MeshActionsTrigger> actionsTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    // These checks are Java assert statements, active only when assertions are enabled, so
    // non-null arguments are the caller's responsibility.
    assert module != null;
    this.module = module;
    assert useCaseProvider != null;
    this.useCaseProvider = useCaseProvider;
    assert actionsTriggerProvider != null;
    this.actionsTriggerProvider = actionsTriggerProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override
  public SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase get() {
    // The providers are called in argument order: the push use case, then the actions trigger,
    // then the management cloud. Because nothing is cached here, each call returns whatever those
    // providers and the module produce at that moment.
    return Preconditions.checkNotNull(
        module.provideSynchroniseDataFromCloudToMeshesOnSynchRequestUseCase(
            useCaseProvider.get(), actionsTriggerProvider.get(), managementCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point taking arguments in the same order as the constructor.
   */
  public static Factory<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> create(
      MeshGatewayModule module,
      Provider<PushMessageBufferFromCloudToMeshUseCase> useCaseProvider,
      Provider<MeshActionsTrigger> actionsTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider) {
    return new MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSynchRequestUseCaseFactory(
        module, useCaseProvider, actionsTriggerProvider, managementCloudProvider);
  }
}
