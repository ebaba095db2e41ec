/*
 * Wraps MeshGatewayModule's endpoint configuration provider as a Dagger Factory, so each get call
 * asks the module again and never hands out null.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.CloudEndpointConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideCloudCloudEndpointConfigurationFactory
    implements Factory<CloudEndpointConfiguration> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideCloudCloudEndpointConfigurationFactory(
      MeshGatewayModule module) {
    // The assert only fires when JVM assertions are enabled, so a null module may otherwise pass
    // here and fail later in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudEndpointConfiguration get() {
    // A null from the module makes checkNotNull throw a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        module.provideCloudCloudEndpointConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudEndpointConfiguration>
      create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideCloudCloudEndpointConfigurationFactory(module);
  }
}
