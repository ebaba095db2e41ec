/*
 * Supplies a CloudManagerConfiguration straight from the module. Each get() calls
 * provideCloudManagerConfiguration again, and a single shared instance comes only from a caching
 * wrapper around this factory.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.cloud_plugin.CloudManagerConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LightMeshGatewayModule_ProvideCloudManagerConfigurationFactory
    implements Factory<CloudManagerConfiguration> {
  private final LightMeshGatewayModule module;

  public LightMeshGatewayModule_ProvideCloudManagerConfigurationFactory(
      LightMeshGatewayModule module) {
    // This check runs only when assertions are enabled; otherwise a null module fails on the first
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudManagerConfiguration get() {
    return Preconditions.checkNotNull(
        module.provideCloudManagerConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudManagerConfiguration> create(
      LightMeshGatewayModule module) {
    return new LightMeshGatewayModule_ProvideCloudManagerConfigurationFactory(module);
  }
}
