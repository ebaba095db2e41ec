/*
 * Supplies CloudSdkInfo for injection by handing every get() call to provideCloudSdkInfo on the
 * module passed in at construction.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideCloudSdkInfoFactory implements Factory<CloudSdkInfo> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideCloudSdkInfoFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CloudSdkInfo get() {
    // Each call reaches the module afresh; a null result throws NullPointerException with this
    // message rather than being returned.
    return Preconditions.checkNotNull(
        module.provideCloudSdkInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CloudSdkInfo> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideCloudSdkInfoFactory(module);
  }
}
