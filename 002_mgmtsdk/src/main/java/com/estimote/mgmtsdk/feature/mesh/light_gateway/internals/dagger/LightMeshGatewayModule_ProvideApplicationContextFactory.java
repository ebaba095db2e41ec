/*
 * Adapts LightMeshGatewayModule's context provider to dagger's Factory interface. The module is
 * fixed at construction and asked again on every get(), and a null from it is refused with a
 * NullPointerException.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls provideApplicationContext on every get(); the component keeps it behind DoubleCheck.
 */
public final class LightMeshGatewayModule_ProvideApplicationContextFactory
    implements Factory<Context> {
  private final LightMeshGatewayModule module;

  public LightMeshGatewayModule_ProvideApplicationContextFactory(LightMeshGatewayModule module) {
    // Without assertions enabled a null module isn't caught here, but at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(LightMeshGatewayModule module) {
    return new LightMeshGatewayModule_ProvideApplicationContextFactory(module);
  }
}
