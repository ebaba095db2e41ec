/*
 * Supplies every object in the mesh gateway graph. Four platform objects come in through the
 * constructor and are handed back unchanged. Cloud SDK info, credentials and configuration are
 * combined into a ManagementCloud. Configuration also feeds the timer service, which feeds the
 * action trigger. These, with an in-memory data store and the scanner, are assembled into use
 * cases that are finally passed to EstimoteMeshGateway. Every provider is MeshGatewayScope, so
 * within one component each type is built once and shared, and all use cases get the same
 * LocalDataStore and ManagementCloud.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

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
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.TimerBasedMeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.InMemoryLocalDataStorage
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.RxTimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase

import dagger.Module
import dagger.Provides

/**
 * The constructor values are the only inputs that this module does not build itself.
 */
@Module
internal class MeshGatewayModule(
        private val applicationContext: Context,
        private val beaconManager: BeaconManager,
        private val connectionProvider: DeviceConnectionProvider,
        private val bluetoothScanner: BluetoothScanner) {

    @MeshGatewayScope
    @Provides
    fun provideApplicationContext(): Context {
        // The same Context Dagger later passes to provideManagementCloud.
        return applicationContext
    }

    @MeshGatewayScope
    @Provides
    fun provideBeaconManager(): BeaconManager {
        return beaconManager
    }

    @MeshGatewayScope
    @Provides
    fun provideDeviceConnectionProvider(): DeviceConnectionProvider {
        return connectionProvider
    }

    @MeshGatewayScope
    @Provides
    fun provideCloudManagerConfiguration(): CloudManagerConfiguration {
        // Returns the CloudManagerConfiguration object itself rather than building a new instance.
        return CloudManagerConfiguration
    }

    @MeshGatewayScope
    @Provides
    fun provideCloudSdkInfo(): CloudSdkInfo {
        // Build.VERSION.RELEASE is the user-visible Android version string, reported together with
        // fixed SDK version and name strings.
        val androidOSVersion: String = Build.VERSION.RELEASE
        return CloudSdkInfo("0.6.0", "EstimoteManagementSDK", androidOSVersion)
    }

    @MeshGatewayScope
    @Provides
    fun provideCloudCredentials(): CloudCredentials {
        // The explicit String types make Kotlin null-check these platform calls, so an unset value
        // fails here. Because the binding is scoped, the values are read once, when first
        // requested, and later changes are not seen by this component.
        val appId: String = EstimoteSDK.getAppId()
        val appToken: String = EstimoteSDK.getAppToken()
        return EstimoteCloudCredentials(appId, appToken)
    }

    @MeshGatewayScope
    @Provides
    fun provideManagementCloud(
            applicationContext: Context,
            cloudConfiguration: CloudManagerConfiguration,
            cloudSdkInfo: CloudSdkInfo,
            cloudCredentials: CloudCredentials): ManagementCloud {

        // All four arguments come from the providers above through Dagger, not from this module's
        // fields; one ManagementCloud is then shared by the execute, sync, confirm and report use
        // cases.
        return ManagementCloudFactory(
                applicationContext,
                cloudConfiguration,
                cloudSdkInfo,
                cloudCredentials)
                .create()
    }


    @MeshGatewayScope
    @Provides
    fun provideLocalDataStore(): LocalDataStore {
        // Stored data lives only as long as this component. A new create call starts with an empty
        // store.
        return InMemoryLocalDataStorage()
    }

    @MeshGatewayScope
    @Provides
    fun provideMeshGatewayConfiguration(): MeshGatewayConfiguration {
        // Returns the MeshGatewayConfiguration object itself, shared by the timer service and the
        // execute use case.
        return MeshGatewayConfiguration
    }

    @MeshGatewayScope
    @Provides
    fun provideTimeService(configuration: MeshGatewayConfiguration): TimerService {
        // The timer is built from the configuration and is then wrapped by the action trigger
        // below.
        return RxTimerService(configuration)
    }

    @MeshGatewayScope
    @Provides
    fun provideActionTrigger(timerService: TimerService): MeshActionsTrigger {
        // One trigger per component, and it is handed only to the sync use case.
        return TimerBasedMeshActionsTrigger(timerService)
    }

    @MeshGatewayScope
    @Provides
    fun provideExecuteMeshCommandUseCase(
            beaconManager: BeaconManager,
            connectionProvider: DeviceConnectionProvider,
            configuration: MeshGatewayConfiguration,
            dataStore: LocalDataStore,
            managementCloud: ManagementCloud): ExecuteMeshCommandUseCase {

        // Receives the same scoped store and cloud as the other use cases, plus the beacon manager
        // and connection provider passed to the module.
        return ExecuteMeshCommandUseCase(
                beaconManager,
                connectionProvider,
                configuration,
                dataStore,
                managementCloud)
    }

    @MeshGatewayScope
    @Provides
    fun provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
            actionsTrigger: MeshActionsTrigger,
            managementCloud: ManagementCloud,
            dataStore: LocalDataStore): SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase {

        // Receives the timer-based trigger along with the shared cloud and store.
        return SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
                actionsTrigger,
                managementCloud,
                dataStore)
    }

    @MeshGatewayScope
    @Provides
    fun provideBluetoothScanner(): BluetoothScanner {
        // One scanner instance is shared by the scan, confirm-version and read-report use cases.
        return bluetoothScanner
    }

    @MeshGatewayScope
    @Provides
    fun provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            bluetoothScanner: BluetoothScanner,
            localDataStore: LocalDataStore): ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase {

        // Built with the same LocalDataStore that the confirm and report use cases receive.
        return ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(
                bluetoothScanner,
                localDataStore)
    }

    @MeshGatewayScope
    @Provides
    fun provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            bluetoothScanner: BluetoothScanner,
            localDataStore: LocalDataStore,
            managementCloud: ManagementCloud): ConfirmSettingsVersionBasedOnScannedConnectivityPackets {

        // Shares the scanner and store with the scan use case built above.
        return ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
                bluetoothScanner,
                localDataStore,
                managementCloud)
    }

    @MeshGatewayScope
    @Provides
    fun provideConfirmMeshSettingsToCloudUseCase(
            scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
            confirmSettingsVersionToCloudUseCase: ConfirmSettingsVersionBasedOnScannedConnectivityPackets): ConfirmMeshSettingsToCloudUseCase {

        // Composes the two scanned-packet use cases; both were built with the same scoped scanner
        // and store.
        return ConfirmMeshSettingsToCloudUseCase(
                scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
                confirmSettingsVersionToCloudUseCase)
    }

    @MeshGatewayScope
    @Provides
    fun provideReadMeshReportUseCase(
            bluetoothScanner: BluetoothScanner,
            managementCloud: ManagementCloud,
            dataStore: LocalDataStore): ReadMeshReportUseCase {
        return ReadMeshReportUseCase(
                bluetoothScanner,
                managementCloud,
                dataStore)
    }

    @MeshGatewayScope
    @Provides
    fun provideMeshGateway(
            syncFromCloudToMeshUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
            confirmSettingsUseCase: ConfirmMeshSettingsToCloudUseCase,
            readMeshReportUseCase: ReadMeshReportUseCase,
            executeMeshCommandUseCase: ExecuteMeshCommandUseCase): EstimoteMeshGateway {

        // Top of the graph. The concrete EstimoteMeshGateway gets the four composed use cases; the
        // component's inject method supplies it wherever MeshGateway members ask for it.
        return EstimoteMeshGateway(
                syncFromCloudToMeshUseCase,
                confirmSettingsUseCase,
                readMeshReportUseCase,
                executeMeshCommandUseCase)
    }
}
