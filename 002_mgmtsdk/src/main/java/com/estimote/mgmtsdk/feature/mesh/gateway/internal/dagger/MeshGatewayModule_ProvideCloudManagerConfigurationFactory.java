/*
 * Supplies CloudManagerConfiguration for injection by passing each get() call on to the module's
 * provideCloudManagerConfiguration method on the module held since construction.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.cloud_plugin.CloudManagerConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideCloudManagerConfigurationFactory
    implements Factory<CloudManagerConfiguration> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideCloudManagerConfigurationFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudManagerConfiguration get() {
    // Nothing is cached here, so each get() runs the module method again; if it returns null,
    // checkNotNull throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideCloudManagerConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudManagerConfiguration> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideCloudManagerConfigurationFactory(module);
  }
}
