/*
 * Creates the ManagementCloud client by collecting a Context, a CloudManagerConfiguration, a
 * CloudSdkInfo and CloudCredentials from four providers and passing them to
 * LightMeshGatewayModule.provideManagementCloud. The constructor only stores the module and the
 * providers. The providers are first asked for values when get() runs, and again on every later
 * call. ManagementCloud is an input to several other factories in this package.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LightMeshGatewayModule_ProvideManagementCloudFactory
    implements Factory<ManagementCloud> {
  private final LightMeshGatewayModule module;

  /**
   * Supplies the Context that is the first argument of provideManagementCloud.
   */
  private final Provider<Context> applicationContextProvider;

  private final Provider<CloudManagerConfiguration> cloudConfigurationProvider;

  private final Provider<CloudSdkInfo> cloudSdkInfoProvider;

  private final Provider<CloudCredentials> cloudCredentialsProvider;

  public LightMeshGatewayModule_ProvideManagementCloudFactory(
      LightMeshGatewayModule module,
      Provider<Context> applicationContextProvider,
      Provider<CloudManagerConfiguration> cloudConfigurationProvider,
      Provider<CloudSdkInfo> cloudSdkInfoProvider,
      Provider<CloudCredentials> cloudCredentialsProvider) {
    // The null checks below take effect only when assertions are enabled at run time.
    assert module != null;
    this.module = module;
    assert applicationContextProvider != null;
    this.applicationContextProvider = applicationContextProvider;
    assert cloudConfigurationProvider != null;
    this.cloudConfigurationProvider = cloudConfigurationProvider;
    assert cloudSdkInfoProvider != null;
    this.cloudSdkInfoProvider = cloudSdkInfoProvider;
    assert cloudCredentialsProvider != null;
    this.cloudCredentialsProvider = cloudCredentialsProvider;
  }

  @Override
  public ManagementCloud get() {
    // Arguments are fetched in order: context, configuration, SDK info, credentials. A null client
    // from the module makes checkNotNull throw a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideManagementCloud(
            applicationContextProvider.get(),
            cloudConfigurationProvider.get(),
            cloudSdkInfoProvider.get(),
            cloudCredentialsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static builder taking the module and the four providers in the same order that the constructor
   * and get() use.
   */
  public static Factory<ManagementCloud> create(
          LightMeshGatewayModule module,
          Provider<Context> applicationContextProvider,
          Provider<CloudManagerConfiguration> cloudConfigurationProvider,
          Provider<CloudSdkInfo> cloudSdkInfoProvider,
          Provider<CloudCredentials> cloudCredentialsProvider) {
    return new LightMeshGatewayModule_ProvideManagementCloudFactory(
        module,
        applicationContextProvider,
        cloudConfigurationProvider,
        cloudSdkInfoProvider,
        cloudCredentialsProvider);
  }
}
