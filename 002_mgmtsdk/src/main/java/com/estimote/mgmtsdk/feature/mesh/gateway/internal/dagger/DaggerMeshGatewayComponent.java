/*
 * Assembles the mesh gateway's object graph, from the mesh configuration up to
 * EstimoteMeshGateway. Every binding comes from one MeshGatewayModule through its own factory.
 * Each factory is wrapped in DoubleCheck, so the module makes its object once per component and
 * later gets reuse it. Builder collects the module, build creates the component, and the
 * constructor runs initialize to wire the providers in dependency order. inject then hands the
 * top-level gateway to a MeshGateway through MeshGateway_MembersInjector. No module method runs
 * during initialize; objects are made the first time a provider's get is called.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway_MembersInjector;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class DaggerMeshGatewayComponent implements MeshGatewayComponent {
    /**
     * One memoised provider per binding. Each is assigned once in initialize and is read there by
     * later bindings that depend on it.
     */
    private Provider<MeshGatewayConfiguration> provideMeshGatewayConfigurationProvider;

    private Provider<TimerService> provideTimeServiceProvider;

    private Provider<MeshActionsTrigger> provideActionTriggerProvider;

    private Provider<Context> provideApplicationContextProvider;

    private Provider<CloudManagerConfiguration> provideCloudManagerConfigurationProvider;

    private Provider<CloudSdkInfo> provideCloudSdkInfoProvider;

    private Provider<CloudCredentials> provideCloudCredentialsProvider;

    private Provider<ManagementCloud> provideManagementCloudProvider;

    private Provider<LocalDataStore> provideLocalDataStoreProvider;

    private Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
            provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider;

    private Provider<BluetoothScanner> provideBluetoothScannerProvider;

    private Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
            provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider;

    private Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
            provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider;

    private Provider<ConfirmMeshSettingsToCloudUseCase>
            provideConfirmMeshSettingsToCloudUseCaseProvider;

    private Provider<ReadMeshReportUseCase> provideReadMeshReportUseCaseProvider;

    private Provider<BeaconManager> provideBeaconManagerProvider;

    private Provider<DeviceConnectionProvider> provideDeviceConnectionProvider;

    private Provider<ExecuteMeshCommandUseCase> provideExecuteMeshCommandUseCaseProvider;

    private Provider<EstimoteMeshGateway> provideMeshGatewayProvider;

    /**
     * Injector built over provideMeshGatewayProvider; inject delegates to it alone.
     */
    private MembersInjector<MeshGateway> meshGatewayMembersInjector;

    /**
     * Private, so instances come only from Builder.build, which has already checked that the
     * module is set.
     */
    private DaggerMeshGatewayComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * Call meshGatewayModule(...) on the returned Builder before build, or build throws
     * IllegalStateException.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assignment order is dependency order. Each factory receives the current values of the
     * provider fields it needs, so a provider must be assigned before any later binding that takes
     * it. Otherwise a null would be captured, which the factory constructors' asserts reject when
     * assertions are enabled.
     */
    private void initialize(final Builder builder) {
        // Depends only on the module. Because it is memoised, the timer service and the command
        // execution use case below receive the same configuration object.
        this.provideMeshGatewayConfigurationProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideMeshGatewayConfigurationFactory.create(
                                builder.meshGatewayModule));

        // Needs the configuration provider, so it must follow it.
        this.provideTimeServiceProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideTimeServiceFactory.create(
                                builder.meshGatewayModule, provideMeshGatewayConfigurationProvider));

        // Completes the chain configuration, then timer service, then action trigger.
        this.provideActionTriggerProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideActionTriggerFactory.create(
                                builder.meshGatewayModule, provideTimeServiceProvider));

        // This binding and the next three come straight from the module and feed only
        // provideManagementCloudProvider below.
        this.provideApplicationContextProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideApplicationContextFactory.create(
                                builder.meshGatewayModule));

        this.provideCloudManagerConfigurationProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideCloudManagerConfigurationFactory.create(
                                builder.meshGatewayModule));

        this.provideCloudSdkInfoProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideCloudSdkInfoFactory.create(
                                builder.meshGatewayModule));

        this.provideCloudCredentialsProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideCloudCredentialsFactory.create(
                                builder.meshGatewayModule));

        // Combines the context, cloud configuration, SDK info and credentials. Being memoised, one
        // instance reaches the sync, settings-confirmation, report and command use cases.
        this.provideManagementCloudProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideManagementCloudFactory.create(
                                builder.meshGatewayModule,
                                provideApplicationContextProvider,
                                provideCloudManagerConfigurationProvider,
                                provideCloudSdkInfoProvider,
                                provideCloudCredentialsProvider));

        // Leaf binding. Its single instance is shared by the sync, scan, settings-confirmation,
        // report and command use cases.
        this.provideLocalDataStoreProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideLocalDataStoreFactory.create(
                                builder.meshGatewayModule));

        // Takes the action trigger, management cloud and local data store, so it comes after all
        // three.
        this.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory
                                .create(
                                        builder.meshGatewayModule,
                                        provideActionTriggerProvider,
                                        provideManagementCloudProvider,
                                        provideLocalDataStoreProvider));

        // One scanner instance feeds the packet-scanning, settings-confirmation and report-reading
        // use cases.
        this.provideBluetoothScannerProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideBluetoothScannerFactory.create(
                                builder.meshGatewayModule));

        // Takes the scanner and the local data store.
        this.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
                                .create(
                                        builder.meshGatewayModule,
                                        provideBluetoothScannerProvider,
                                        provideLocalDataStoreProvider));

        // Takes the scanner, the local data store and the management cloud.
        this.provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory
                                .create(
                                        builder.meshGatewayModule,
                                        provideBluetoothScannerProvider,
                                        provideLocalDataStoreProvider,
                                        provideManagementCloudProvider));

        // Composite use case built from the two providers just above, so it must follow both.
        this.provideConfirmMeshSettingsToCloudUseCaseProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory.create(
                                builder.meshGatewayModule,
                                provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider,
                                provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider));

        // Takes the scanner, the management cloud and the local data store.
        this.provideReadMeshReportUseCaseProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideReadMeshReportUseCaseFactory.create(
                                builder.meshGatewayModule,
                                provideBluetoothScannerProvider,
                                provideManagementCloudProvider,
                                provideLocalDataStoreProvider));

        // This binding and the device connection provider are leaf bindings used only by the
        // command execution use case.
        this.provideBeaconManagerProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideBeaconManagerFactory.create(
                                builder.meshGatewayModule));

        this.provideDeviceConnectionProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideDeviceConnectionProviderFactory.create(
                                builder.meshGatewayModule));

        // Widest use case: it draws on the beacon manager, device connections, mesh configuration,
        // local data store and management cloud.
        this.provideExecuteMeshCommandUseCaseProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory.create(
                                builder.meshGatewayModule,
                                provideBeaconManagerProvider,
                                provideDeviceConnectionProvider,
                                provideMeshGatewayConfigurationProvider,
                                provideLocalDataStoreProvider,
                                provideManagementCloudProvider));

        // Top of the graph. The gateway takes the sync, confirm-settings, report and command use
        // cases, so it must be wired after every other binding.
        this.provideMeshGatewayProvider =
                DoubleCheck.provider(
                        MeshGatewayModule_ProvideMeshGatewayFactory.create(
                                builder.meshGatewayModule,
                                provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider,
                                provideConfirmMeshSettingsToCloudUseCaseProvider,
                                provideReadMeshReportUseCaseProvider,
                                provideExecuteMeshCommandUseCaseProvider));

        // Assigned last because it captures the gateway provider, which must already be set.
        this.meshGatewayMembersInjector = MeshGateway_MembersInjector.create(provideMeshGatewayProvider);
    }

    /**
     * With the gateway provider memoised, every MeshGateway injected by one component gets the
     * same EstimoteMeshGateway. Because the gateway depends on every binding, the first inject is
     * what creates the whole graph.
     */
    @Override
    public void inject(MeshGateway meshGateway) {
        meshGatewayMembersInjector.injectMembers(meshGateway);
    }

    /**
     * Collects the single required module and has no other settings.
     */
    public static final class Builder {
        private MeshGatewayModule meshGatewayModule;

        private Builder() {
        }

        public MeshGatewayComponent build() {
            // A module that was never set is caught here, before any wiring, with a message naming
            // the module class.
            if (meshGatewayModule == null) {
                throw new IllegalStateException(
                        MeshGatewayModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerMeshGatewayComponent(this);
        }

        public Builder meshGatewayModule(MeshGatewayModule meshGatewayModule) {
            // A null argument is rejected at once by checkNotNull with a NullPointerException, so
            // build only has to catch a module that was never set. Returns this for chaining.
            this.meshGatewayModule = Preconditions.checkNotNull(meshGatewayModule);
            return this;
        }
    }
}
