/*
 * Provides the MeshConfigProvider by passing the ManagementCloud from its provider to
 * LightMeshGatewayModule.provideMeshConfigProvider, and repeats this on every get().
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideMeshConfigProviderFactory implements Factory<MeshConfigProvider> {
  private final LightMeshGatewayModule module;

  /**
   * Source of the cloud client, which is the module method's only input.
   */
  private final Provider<ManagementCloud> managementCloudProvider;

  public LightMeshGatewayModule_ProvideMeshConfigProviderFactory(LightMeshGatewayModule module,
      Provider<ManagementCloud> managementCloudProvider) {
    assert module != null;
    this.module = module;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override
  public MeshConfigProvider get() {
    // The provider is consulted inside get(), not in the constructor, so the cloud client is
    // obtained no earlier than the first request. A null from the module ends in a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMeshConfigProvider(managementCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static builder with the same two arguments as the constructor.
   */
  public static Factory<MeshConfigProvider> create(LightMeshGatewayModule module,
      Provider<ManagementCloud> managementCloudProvider) {
    return new LightMeshGatewayModule_ProvideMeshConfigProviderFactory(module, managementCloudProvider);
  }
}
