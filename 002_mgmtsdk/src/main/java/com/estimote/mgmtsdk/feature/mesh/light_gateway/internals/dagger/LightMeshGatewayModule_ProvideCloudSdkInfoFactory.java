/*
 * Supplies CloudSdkInfo by calling the module's provideCloudSdkInfo on each get(), keeping no
 * state beyond the module.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LightMeshGatewayModule_ProvideCloudSdkInfoFactory
    implements Factory<CloudSdkInfo> {
  private final LightMeshGatewayModule module;

  public LightMeshGatewayModule_ProvideCloudSdkInfoFactory(LightMeshGatewayModule module) {
    // This check is enforced only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudSdkInfo get() {
    // Throws a NullPointerException with the message below if the module hands back null.
    return Preconditions.checkNotNull(
        module.provideCloudSdkInfo(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudSdkInfo> create(LightMeshGatewayModule module) {
    return new LightMeshGatewayModule_ProvideCloudSdkInfoFactory(module);
  }
}
