/*
 * Supplies DeviceConnectionProvider for injection by forwarding each get() call to the module's
 * provideDeviceConnectionProvider, on the module held since construction.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideDeviceConnectionProviderFactory
    implements Factory<DeviceConnectionProvider> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideDeviceConnectionProviderFactory(MeshGatewayModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DeviceConnectionProvider get() {
    // This class caches nothing, so every call runs the module method again; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideDeviceConnectionProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceConnectionProvider> create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideDeviceConnectionProviderFactory(module);
  }
}
