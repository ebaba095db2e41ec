/*
 * Supplies CloudCredentials by calling the module's provideCloudCredentials on every get(), with
 * no inputs and no caching of its own.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LightMeshGatewayModule_ProvideCloudCredentialsFactory
    implements Factory<CloudCredentials> {
  private final LightMeshGatewayModule module;

  public LightMeshGatewayModule_ProvideCloudCredentialsFactory(
      LightMeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    // A null from the module becomes a NullPointerException with this message, so callers never
    // receive null.
    return Preconditions.checkNotNull(
        module.provideCloudCredentials(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudCredentials> create(
      LightMeshGatewayModule module) {
    return new LightMeshGatewayModule_ProvideCloudCredentialsFactory(module);
  }
}
