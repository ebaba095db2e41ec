/*
 * Decorates a SettingCallback so that reporting a successful save starts a scan for syncable
 * devices and then a mesh message buffer sync on each one found. Only after a sync finishes is
 * success, or a wrapped error, passed to the inner callback. Failures from the save itself pass
 * straight through.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager.SyncableDevicesScanCallback
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice.SyncableDeviceCallback
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.feature.settings.SettingCallback

/**
 * Synchronises the mesh message buffer of syncable devices after a setting was saved,
 * and only then reports success to the wrapped [SettingCallback].
 */
class MeshSynchronizingSettingsCallbackWrapper<T>(private val settingCallback: SettingCallback<T>) : SettingCallback<T> {

    /**
     * The saved value is captured and forwarded after each device's sync. With N devices the inner
     * callback is called N times, and with none it is never called.
     */
    override fun onSuccess(value: T) {
        ConfigurationManager().scanForSyncableDevices(object : SyncableDevicesScanCallback {

            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                for (syncableDevice in syncableDevices) {
                    syncableDevice.syncMeshMessageBuffer(object : SyncableDeviceCallback {

                        override fun onCompleted() {
                            settingCallback.onSuccess(value)
                        }

                        override fun onError(cause: Throwable) {
                            settingCallback.onFailure(DeviceConnectionException(cause))
                        }
                    })
                }
            }

            override fun onSyncableDevicesScanError(cause: Throwable) {
                settingCallback.onFailure(DeviceConnectionException(cause))
            }
        })
    }

    /**
     * The exception may be null and is forwarded as is.
     */
    override fun onFailure(exception: DeviceConnectionException?) {
        settingCallback.onFailure(exception)
    }
}
