/*
 * Supplies an EstimoteScanningSdk by calling MeshGatewayModule.provideScanningSdk on each get()
 * call, and throws a NullPointerException instead of returning null.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.scanning_sdk.api.EstimoteScanningSdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideScanningSdkFactory
    implements Factory<EstimoteScanningSdk> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideScanningSdkFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EstimoteScanningSdk get() {
    // This class keeps no copy of the SDK, so whether repeated calls share one instance depends on
    // the module.
    return Preconditions.checkNotNull(
        module.provideScanningSdk(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteScanningSdk> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideScanningSdkFactory(module);
  }
}
