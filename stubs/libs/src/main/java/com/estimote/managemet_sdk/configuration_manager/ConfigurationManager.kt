// Replaces com.estimote.managemet_sdk.configuration_manager.ConfigurationManager (an outside
// library).
package com.estimote.managemet_sdk.configuration_manager

/**
 * Finds the devices to sync through the scanning stack given to [ManagementSDK.initialize].
 */
class ConfigurationManager {

    /**
     * Reports the stack's devices as [SyncableDevice]s, each bound to the cloud and settings
     * manager of the current setup, on the thread the stack answers on. A stack error, or no
     * initialize yet, goes to onSyncableDevicesScanError.
     */
    fun scanForSyncableDevices(callback: SyncableDevicesScanCallback) {
        val setup = ManagementSDK.setup
        if (setup == null) {
            callback.onSyncableDevicesScanError(IllegalStateException("ManagementSDK.initialize was not called"))
            return
        }
        setup.scanningStack.discoveryConfigurableDevices().subscribe(
            { found -> callback.onSyncableDevicesFound(found.map { CloudSyncableDevice(it.deviceId, setup) }) },
            { callback.onSyncableDevicesScanError(it) })
    }

    interface SyncableDevicesScanCallback {
        fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>)
        fun onSyncableDevicesScanError(cause: Throwable)
    }
}
