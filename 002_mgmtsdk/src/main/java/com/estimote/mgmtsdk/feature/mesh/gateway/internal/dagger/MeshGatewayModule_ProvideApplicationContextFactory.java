/*
 * Lets the generated component get the application context by asking the module on every get(). A
 * null from the module becomes a NullPointerException with the message below.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() calls provideApplicationContext, and this factory holds no instance.
 */
public final class MeshGatewayModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideApplicationContextFactory(MeshGatewayModule module) {
    // Checked only when assertions are enabled; otherwise a null module shows up at the first
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideApplicationContextFactory(module);
  }
}
