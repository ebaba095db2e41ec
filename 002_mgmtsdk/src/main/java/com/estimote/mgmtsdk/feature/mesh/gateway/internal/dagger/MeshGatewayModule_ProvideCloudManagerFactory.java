/*
 * Supplies a ManagementCloud to the Dagger graph by calling MeshGatewayModule.provideCloudManager.
 * The constructor stores the module and providers for the application Context and the
 * CloudManagerConfiguration. Each get() call asks both providers for values, in that order, and
 * passes them to the module.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideCloudManagerFactory
    implements Factory<ManagementCloud> {
  private final MeshGatewayModule module;
  private final Provider<Context> applicationContextProvider;
  private final Provider<CloudManagerConfiguration> cloudConfigurationProvider;

  public MeshGatewayModule_ProvideCloudManagerFactory(MeshGatewayModule module,
      Provider<Context> applicationContextProvider,
      Provider<CloudManagerConfiguration> cloudConfigurationProvider) {
    // These checks are Java assert statements, so they run only when assertions are enabled, and
    // callers must pass non-null arguments.
    assert module != null;
    this.module = module;
    assert applicationContextProvider != null;
    this.applicationContextProvider = applicationContextProvider;
    assert cloudConfigurationProvider != null;
    this.cloudConfigurationProvider = cloudConfigurationProvider;
  }

  @Override
  public ManagementCloud get() {
    // Nothing is cached here, so every call queries both providers again and calls the module
    // method anew. A null result throws a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideCloudManager(
            applicationContextProvider.get(), cloudConfigurationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that builds the same factory as the constructor.
   */
  public static Factory<ManagementCloud> create(
      MeshGatewayModule module,
      Provider<Context> applicationContextProvider,
      Provider<CloudManagerConfiguration> cloudConfigurationProvider) {
    return new MeshGatewayModule_ProvideCloudManagerFactory(
        module, applicationContextProvider, cloudConfigurationProvider);
  }
}
