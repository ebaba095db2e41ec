/*
 * Wraps another DeviceConnectionCallback and, while being constructed, initializes the global
 * ManagementSDK. It builds a management cloud client, a legacy settings manager with two command
 * transformers, and a scanning stack over the connection's device. When the connection comes up,
 * it scans for syncable devices and asks each one to sync with the cloud before forwarding
 * onConnected. Disconnects and failures are forwarded unchanged.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import android.os.Build

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials
import com.estimote.cloud_plugin.management.ManagementCloudFactory
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager.SyncableDevicesScanCallback
import com.estimote.managemet_sdk.configuration_manager.ManagementSDK
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice.SyncableDeviceCallback
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback

/**
 * Takes care of initializing Mocks of Management SDK components and starting synchronisation process for mesh device.
 */
class ManagementSDKDeviceConnectionCallback(deviceConnection: DeviceConnection, private val callback: DeviceConnectionCallback)
    : DeviceConnectionCallback {

    init {
        // The application context, app id and app token are read from EstimoteSDK at construction
        // time, so the cloud client uses whatever is configured at that moment.
        val configuration = ManagementCloudFactory(EstimoteSDK.getApplicationContext(),
                CloudManagerConfiguration,
                CloudSdkInfo("0.6.0", "EstimoteSDK", Build.VERSION.RELEASE),
                EstimoteCloudCredentials(EstimoteSDK.getAppId(), EstimoteSDK.getAppToken())
        ).create()
        val legacySettingsManager = SimpleLegacySettingsManager(
                deviceConnection,
                RecursiveDevicePropertySaveHandler(deviceConnection),
                listOf(StartUwbCommandTransformer(), PrepareNearablesScanReportCommandTransformer())
        )
        ManagementSDK.initialize(configuration, legacySettingsManager, SimpleScanningStack(deviceConnection.device, ConfigurableDeviceAdapter()))
    }

    /**
     * The wrapped callback is told onConnected once per syncable device, after that device's sync.
     * With several devices it hears it several times, and with an empty collection it never hears
     * it.
     */
    override fun onConnected() {
        ConfigurationManager().scanForSyncableDevices(object : SyncableDevicesScanCallback {

            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                for (syncableDevice in syncableDevices) {
                    syncableDevice.syncWithCloud(object : SyncableDeviceCallback {

                        override fun onCompleted() {
                            callback.onConnected()
                        }

                        // A sync error is only logged and does not fail the connection; the
                        // wrapped callback still receives onConnected.
                        override fun onError(cause: Throwable) {
                            L.e("Error occurred while synchronising mesh message buffer", cause)
                            callback.onConnected()
                        }
                    })
                }
            }

            // A scan failure is reported as a connection failure, with the cause wrapped in a
            // DeviceConnectionException.
            override fun onSyncableDevicesScanError(cause: Throwable) {
                callback.onConnectionFailed(DeviceConnectionException(cause))
            }
        })
    }

    override fun onDisconnected() {
        callback.onDisconnected()
    }

    override fun onConnectionFailed(exception: DeviceConnectionException) {
        callback.onConnectionFailed(exception)
    }
}
