/*
 * Passes each get() to the module's BeaconManager provider, so whether callers share one manager
 * depends on the module. A null result fails with a NullPointerException instead of being
 * returned.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() calls provideBeaconManager, and this factory holds no instance.
 */
public final class MeshGatewayModule_ProvideBeaconManagerFactory
    implements Factory<BeaconManager> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideBeaconManagerFactory(MeshGatewayModule module) {
    // Active only with assertions enabled; without them a null module fails at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public BeaconManager get() {
    return Preconditions.checkNotNull(
        module.provideBeaconManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BeaconManager> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideBeaconManagerFactory(module);
  }
}
