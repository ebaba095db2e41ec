/*
 * Builds the object graph for a light mesh gateway with Dagger. Android and scanning objects that
 * the graph cannot create come in through the constructor, and everything else is built here.
 * Every binding carries LightMeshGatewayScope, so one component holds a single ManagementCloud and
 * a single in-memory LocalDataStore. The cloud-to-mesh sync use case and the packet scan and
 * confirmation use cases all share these two objects. The chain ends in EstimoteLightGateway,
 * which joins the sync use case with a confirmation use case built from the scan step and the
 * settings-version step.
 */
package com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.dagger

import android.content.Context
import android.os.Build

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials
import com.estimote.cloud_plugin.management.ManagementCloudFactory
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.TimerBasedMeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.InMemoryLocalDataStorage
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.RxTimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.EstimoteLightGateway
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.CloudMeshConfigProvider
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProvider
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.MeshConfigProviderDescriptor
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.providers.OfflineMeshConfigProvider
import com.estimote.mgmtsdk.feature.mesh.light_gateway.internals.usecases.SyncDataFromCloudToMeshUseCase

import dagger.Module
import dagger.Provides

/**
 * Of the constructor values, this module binds only the context as a graph type. The providers
 * below read the scanner, beacon manager and connection provider straight from these fields.
 */
@Module
internal class LightMeshGatewayModule(
    private val applicationContext: Context,
    private val beaconManager: BeaconManager,
    private val connectionProvider: DeviceConnectionProvider,
    private val bluetoothScanner: BluetoothScanner,
    private val meshConfigDescriptor: MeshConfigProviderDescriptor
) {

    /**
     * Makes the context supplied from outside injectable, here for provideManagementCloud.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideApplicationContext(): Context = applicationContext

    /**
     * Returns the MeshGatewayConfiguration object itself rather than a new instance, and the timer
     * service is built from it.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideMeshGatewayConfiguration(): MeshGatewayConfiguration = MeshGatewayConfiguration

    /**
     * Hands the CloudManagerConfiguration object to the cloud factory in the same way.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideCloudManagerConfiguration(): CloudManagerConfiguration = CloudManagerConfiguration

    /**
     * Describes this SDK to the cloud. The operating system field is the Android release string of
     * the device running the app, read when the component first builds this binding.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideCloudSdkInfo() = CloudSdkInfo(
        sdkVersion = "0.6.0",
        packageName = "EstimoteManagementSDK",
        operatingSystem = Build.VERSION.RELEASE
    )

    /**
     * The app id and token are read once per component, so later changes need a new component.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideCloudCredentials(): CloudCredentials = EstimoteCloudCredentials(
        appId = EstimoteSDK.getAppId(),
        appToken = EstimoteSDK.getAppToken()
    )

    /**
     * The factory takes its context, configuration, SDK info and credentials from the bindings
     * above. Because of the scope, create() runs once per component, and the config provider, the
     * sync use case and the settings confirmation use case all share the resulting
     * ManagementCloud.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideManagementCloud(
        applicationContext: Context,
        cloudConfiguration: CloudManagerConfiguration,
        cloudSdkInfo: CloudSdkInfo,
        cloudCredentials: CloudCredentials
    ): ManagementCloud = ManagementCloudFactory(
        applicationContext = applicationContext,
        configuration = cloudConfiguration,
        cloudSdkInfo = cloudSdkInfo,
        cloudCredentials = cloudCredentials
    ).create()

    /**
     * The timer service is built from the scoped gateway configuration.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideTimerService(configuration: MeshGatewayConfiguration)
            : TimerService = RxTimerService(configuration)

    /**
     * The trigger wraps the scoped timer service and goes to the sync use case as
     * syncFromCloudTrigger.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideMeshActionsTrigger(
        timerService: TimerService
    ): MeshActionsTrigger = TimerBasedMeshActionsTrigger(timerService)

    /**
     * Scoping makes this one store the state shared by the scan, confirmation and sync use cases.
     * A second component gets a separate store.
     */
    @LightMeshGatewayScope
    @Provides
    fun provideLocalDataStore(): LocalDataStore =
        InMemoryLocalDataStorage()

    /**
     * The choice follows the descriptor passed to the constructor. The cloud variant is given
     * ManagementCloud, and the offline variant takes its mesh id and device ids from the
     * descriptor. Dagger still builds ManagementCloud in the offline case, because it is a
     * parameter here. The when needs no else branch because it covers every descriptor subtype.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideMeshConfigProvider(
        managementCloud: ManagementCloud
    ): MeshConfigProvider = when (val descriptor = meshConfigDescriptor) {
        is MeshConfigProviderDescriptor.CloudMeshConfigProviderDescriptor ->
            CloudMeshConfigProvider(managementCloud = managementCloud)

        is MeshConfigProviderDescriptor.OfflineMeshConfigProviderDescriptor ->
            OfflineMeshConfigProvider(descriptor.meshId, descriptor.deviceIds)
    }

    /**
     * Combines graph bindings with the scanner, beacon manager and connection provider from the
     * constructor. Its dataStore is the same store that the scan and confirmation use cases
     * receive.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideSyncDataFromCloudToMeshUseCase(
        syncFromCloudTrigger: MeshActionsTrigger,
        managementCloud: ManagementCloud,
        dataStore: LocalDataStore,
        meshConfigProvider: MeshConfigProvider
    ) = SyncDataFromCloudToMeshUseCase(
        syncFromCloudTrigger = syncFromCloudTrigger,
        managementCloud = managementCloud,
        dataStore = dataStore,
        bluetoothScanner = bluetoothScanner,
        beaconManager = beaconManager,
        connectionProvider = connectionProvider,
        meshConfigProvider = meshConfigProvider
    )

    /**
     * Takes the shared store and the scanner from the constructor, and the confirmation step below
     * receives both as well.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
        localDataStore: LocalDataStore
    ) = ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(
        bluetoothScanner = bluetoothScanner,
        localDataStore = localDataStore
    )

    /**
     * Gets the same scanner, store and cloud as the other use cases, so it works on the same
     * stored data as the scan step.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
        localDataStore: LocalDataStore,
        managementCloud: ManagementCloud
    ) = ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
        bluetoothScanner = bluetoothScanner,
        localDataStore = localDataStore,
        managementCloud = managementCloud
    )

    /**
     * Wires the two steps above into one use case. The parameter name
     * confirmSettingsVersionToCloudUseCase differs from the constructor argument name, but it is
     * the same scoped object.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideConfirmMeshSettingsToCloudUseCase(
        scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
        confirmSettingsVersionToCloudUseCase: ConfirmSettingsVersionBasedOnScannedConnectivityPackets
    ) = ConfirmMeshSettingsToCloudUseCase(
        scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase = scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
        confirmSettingsVersionBasedOnScannedConnectivityPackets = confirmSettingsVersionToCloudUseCase
    )

    /**
     * Sits at the top of the graph: the gateway receives the sync and confirmation use cases, and
     * through them the shared store and cloud.
     */
    @Provides
    @LightMeshGatewayScope
    fun provideEstimoteLightMeshGateway(
        syncDataFromCloudToMeshUseCase: SyncDataFromCloudToMeshUseCase,
        confirmMeshSettingsToCloudUseCase: ConfirmMeshSettingsToCloudUseCase
    ) = EstimoteLightGateway(
        syncDataFromCloudToMeshUseCase = syncDataFromCloudToMeshUseCase,
        confirmMeshSettingsToCloudUseCase = confirmMeshSettingsToCloudUseCase
    )
}
