/*
 * Wires the light mesh gateway's object graph from a single LightMeshGatewayModule and uses it to
 * fill LightMeshGateway instances. Inside initialize, each dependency gets one provider: a module
 * factory wrapped in DoubleCheck, so each dependency is created at most once per component, on
 * first use, and then reused. The chain runs from configuration, timer and actions trigger,
 * through the inputs of the ManagementCloud, to the data store, mesh config and use cases, and
 * ends in the gateway provider that inject() uses. A component can only be obtained through
 * Builder, which requires the module.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.LightMeshGateway_MembersInjector;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProvider;
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLightMeshGatewayComponent implements LightMeshGatewayComponent {
  /**
   * Each provider field is set once in initialize and never reassigned, and each one is the
   * memoizing wrapper, so repeated get() calls on it return the same object.
   */
  private Provider<MeshGatewayConfiguration> provideMeshGatewayConfigurationProvider;

  private Provider<TimerService> provideTimerServiceProvider;

  private Provider<MeshActionsTrigger> provideMeshActionsTriggerProvider;

  private Provider<Context> provideApplicationContextProvider;

  private Provider<CloudManagerConfiguration> provideCloudManagerConfigurationProvider;

  private Provider<CloudSdkInfo> provideCloudSdkInfoProvider;

  private Provider<CloudCredentials> provideCloudCredentialsProvider;

  private Provider<ManagementCloud> provideManagementCloudProvider;

  private Provider<LocalDataStore> provideLocalDataStoreProvider;

  private Provider<MeshConfigProvider> provideMeshConfigProvider;

  private Provider<SyncDataFromCloudToMeshUseCase> provideSyncDataFromCloudToMeshUseCaseProvider;

  private Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider;

  private Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider;

  private Provider<ConfirmMeshSettingsToCloudUseCase> provideConfirmMeshSettingsToCloudUseCaseProvider;

  private Provider<EstimoteLightGateway> provideEstimoteLightMeshGatewayProvider;

  private MembersInjector<LightMeshGateway> lightMeshGatewayMembersInjector;

  /**
   * The constructor is private, so the only way to create a component is Builder.build(), which
   * has already checked that the module is set.
   */
  private DaggerLightMeshGatewayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call receives the current value of the fields it depends on,
   * so a provider must be assigned before any line that passes it on. Moving a line above its
   * dependencies would hand a null provider to the factory.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider caches the first value the factory returns and shares it across
    // threads, so the timer service receives one configuration object.
    this.provideMeshGatewayConfigurationProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideMeshGatewayConfigurationFactory.create(
                builder.lightMeshGatewayModule));

    this.provideTimerServiceProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideTimerServiceFactory.create(
                builder.lightMeshGatewayModule, provideMeshGatewayConfigurationProvider));

    // Comes after the timer line because it consumes the cached timer service.
    this.provideMeshActionsTriggerProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideMeshActionsTriggerFactory.create(
                builder.lightMeshGatewayModule, provideTimerServiceProvider));

    // The context, cloud configuration, SDK info and credentials come from the module with no
    // inputs and are used here only to feed the ManagementCloud factory below.
    this.provideApplicationContextProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideApplicationContextFactory.create(
                builder.lightMeshGatewayModule));

    this.provideCloudManagerConfigurationProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideCloudManagerConfigurationFactory.create(
                builder.lightMeshGatewayModule));

    this.provideCloudSdkInfoProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideCloudSdkInfoFactory.create(
                builder.lightMeshGatewayModule));

    this.provideCloudCredentialsProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideCloudCredentialsFactory.create(
                builder.lightMeshGatewayModule));

    // Needs the four providers built just above. The one cached ManagementCloud is shared by the
    // mesh config provider, the sync use case and the settings-version confirmation.
    this.provideManagementCloudProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideManagementCloudFactory.create(
                builder.lightMeshGatewayModule,
                provideApplicationContextProvider,
                provideCloudManagerConfigurationProvider,
                provideCloudSdkInfoProvider,
                provideCloudCredentialsProvider));

    // Takes no inputs and yields one LocalDataStore per component, so the sync, scan and
    // settings-version use cases all receive the same store object.
    this.provideLocalDataStoreProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideLocalDataStoreFactory.create(
                builder.lightMeshGatewayModule));

    this.provideMeshConfigProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideMeshConfigProviderFactory.create(
                builder.lightMeshGatewayModule, provideManagementCloudProvider));

    // Combines four earlier providers, so it can only be built after the trigger, cloud, store and
    // mesh config lines.
    this.provideSyncDataFromCloudToMeshUseCaseProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideSyncDataFromCloudToMeshUseCaseFactory.create(
                builder.lightMeshGatewayModule,
                provideMeshActionsTriggerProvider,
                provideManagementCloudProvider,
                provideLocalDataStoreProvider,
                provideMeshConfigProvider));

    // This factory takes only the data store, with no scanner provider.
    this.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
                .create(builder.lightMeshGatewayModule, provideLocalDataStoreProvider));

    this.provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory
                .create(
                    builder.lightMeshGatewayModule,
                    provideLocalDataStoreProvider,
                    provideManagementCloudProvider));

    // Built from two use-case providers rather than from raw services, so both of those must
    // already be assigned.
    this.provideConfirmMeshSettingsToCloudUseCaseProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory.create(
                builder.lightMeshGatewayModule,
                provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider,
                provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider));

    // The last link of the chain. Because it is cached, there is one gateway object per component.
    this.provideEstimoteLightMeshGatewayProvider =
        DoubleCheck.provider(
            LightMeshGatewayModule_ProvideEstimoteLightMeshGatewayFactory.create(
                builder.lightMeshGatewayModule,
                provideSyncDataFromCloudToMeshUseCaseProvider,
                provideConfirmMeshSettingsToCloudUseCaseProvider));

    // Not wrapped in DoubleCheck, because it holds only the gateway provider, which is already
    // cached.
    this.lightMeshGatewayMembersInjector =
        LightMeshGateway_MembersInjector.create(provideEstimoteLightMeshGatewayProvider);
  }

  @Override
  public void inject(LightMeshGateway lightMeshGateway) {
    // Every LightMeshGateway injected by the same component receives the same gateway; a null
    // argument throws NullPointerException.
    lightMeshGatewayMembersInjector.injectMembers(lightMeshGateway);
  }

  /**
   * build can be called more than once, giving separate components that share the module but keep
   * separate cached instances.
   */
  public static final class Builder {
    private LightMeshGatewayModule lightMeshGatewayModule;

    private Builder() {}

    public LightMeshGatewayComponent build() {
      // Fails fast when the module was never set, since every provider in initialize reads it.
      if (lightMeshGatewayModule == null) {
        throw new IllegalStateException(
            LightMeshGatewayModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerLightMeshGatewayComponent(this);
    }

    public Builder lightMeshGatewayModule(LightMeshGatewayModule lightMeshGatewayModule) {
      // A null module is refused here with a NullPointerException; calling the setter again
      // replaces the earlier module.
      this.lightMeshGatewayModule = Preconditions.checkNotNull(lightMeshGatewayModule);
      return this;
    }
  }
}
