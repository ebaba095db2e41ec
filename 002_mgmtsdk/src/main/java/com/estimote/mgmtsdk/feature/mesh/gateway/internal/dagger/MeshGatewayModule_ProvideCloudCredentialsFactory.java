/*
 * Supplies CloudCredentials for injection by handing each get() call to the module's
 * provideCloudCredentials method, keeping the module it was built with.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideCloudCredentialsFactory
    implements Factory<CloudCredentials> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideCloudCredentialsFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    // The module is asked again on every call, since this class caches nothing; a null result
    // throws NullPointerException with this message instead of reaching the injection site.
    return Preconditions.checkNotNull(
        module.provideCloudCredentials(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudCredentials> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideCloudCredentialsFactory(module);
  }
}
