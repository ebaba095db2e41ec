/*
 * Supplies a TimerService by reading the MeshGatewayConfiguration from its provider and passing it
 * to the module's provideTimeService method. Each get() reads the configuration again and asks the
 * module for a fresh result. A null result from the module ends in a NullPointerException with the
 * given message.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideTimeServiceFactory implements Factory<TimerService> {
  private final MeshGatewayModule module;

  private final Provider<MeshGatewayConfiguration> configurationProvider;

  public MeshGatewayModule_ProvideTimeServiceFactory(
      MeshGatewayModule module, Provider<MeshGatewayConfiguration> configurationProvider) {
    // These checks are enforced only when assertions are enabled in the JVM.
    assert module != null;
    this.module = module;
    assert configurationProvider != null;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public TimerService get() {
    return Preconditions.checkNotNull(
        module.provideTimeService(configurationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimerService> create(
      MeshGatewayModule module, Provider<MeshGatewayConfiguration> configurationProvider) {
    return new MeshGatewayModule_ProvideTimeServiceFactory(module, configurationProvider);
  }
}
