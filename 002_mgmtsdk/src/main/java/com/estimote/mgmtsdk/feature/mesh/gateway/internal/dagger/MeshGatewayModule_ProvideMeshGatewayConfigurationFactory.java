/*
 * Supplies MeshGatewayConfiguration for injection by passing each get() call to the module's
 * provideMeshGatewayConfiguration, on the module held since construction.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideMeshGatewayConfigurationFactory
    implements Factory<MeshGatewayConfiguration> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideMeshGatewayConfigurationFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MeshGatewayConfiguration get() {
    // No value is cached, so every call runs the module method again; if it returns null,
    // checkNotNull throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideMeshGatewayConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MeshGatewayConfiguration> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideMeshGatewayConfigurationFactory(module);
  }
}
