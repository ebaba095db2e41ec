/*
 * Builds a ManagementCloud for injection from an Android Context plus CloudManagerConfiguration,
 * CloudSdkInfo and CloudCredentials, the same types the module's other single-value factories
 * produce. The providers and module are fixed at construction. Every get() pulls one value from
 * each provider and passes them, in that order, to the module's provideManagementCloud.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideManagementCloudFactory
    implements Factory<ManagementCloud> {
  private final MeshGatewayModule module;

  /**
   * Provides the Android Context passed as the first argument of the module method.
   */
  private final Provider<Context> applicationContextProvider;

  private final Provider<CloudManagerConfiguration> cloudConfigurationProvider;

  private final Provider<CloudSdkInfo> cloudSdkInfoProvider;

  private final Provider<CloudCredentials> cloudCredentialsProvider;

  public MeshGatewayModule_ProvideManagementCloudFactory(
      MeshGatewayModule module,
      Provider<Context> applicationContextProvider,
      Provider<CloudManagerConfiguration> cloudConfigurationProvider,
      Provider<CloudSdkInfo> cloudSdkInfoProvider,
      Provider<CloudCredentials> cloudCredentialsProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // get() fails later with a NullPointerException.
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
    // Each call queries all four providers again and builds through the module anew, caching
    // nothing; a null from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideManagementCloud(
            applicationContextProvider.get(),
            cloudConfigurationProvider.get(),
            cloudSdkInfoProvider.get(),
            cloudCredentialsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the constructor, keeping the same argument order.
   */
  public static Factory<ManagementCloud> create(
      MeshGatewayModule module,
      Provider<Context> applicationContextProvider,
      Provider<CloudManagerConfiguration> cloudConfigurationProvider,
      Provider<CloudSdkInfo> cloudSdkInfoProvider,
      Provider<CloudCredentials> cloudCredentialsProvider) {
    return new MeshGatewayModule_ProvideManagementCloudFactory(
        module, applicationContextProvider, cloudConfigurationProvider,
        cloudSdkInfoProvider, cloudCredentialsProvider);
  }
}
