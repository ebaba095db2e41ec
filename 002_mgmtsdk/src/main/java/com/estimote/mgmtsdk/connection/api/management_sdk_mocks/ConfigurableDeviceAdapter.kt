/*
 * Turns a scanned ConfigurableDevice packet into the EstimoteConnectivity form used by the
 * scanning plugin API. It does this by copying its fields into an anonymous object. The device id
 * and MAC bytes become hex strings, and the packet device type is mapped onto the plugin's enum by
 * a private helper.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.DeviceType as PacketDeviceType
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.MacAddress

class ConfigurableDeviceAdapter {

    /**
     * Each property initializer runs once, when the object is created, so the result is a snapshot
     * of the packet at that moment. The timestamp is the packet's Date turned into epoch
     * milliseconds.
     */
    fun toEstimoteConnectivity(configurableDevice: ConfigurableDevice): EstimoteConnectivity = object : EstimoteConnectivity {
        override val timestamp: Long = configurableDevice.timestamp.time
        override val macAddress: MacAddress = adaptMacAddress(configurableDevice)
        override val deviceId = configurableDevice.deviceId.toHexString()
        override val deviceType: DeviceType = adaptDeviceType(configurableDevice)
        override val bootloaderVersion = configurableDevice.bootloaderVersion
        override val appVersion = configurableDevice.appVersion
        override val rssi = configurableDevice.rssi
        override val shakeToConnect: Boolean = configurableDevice.isShaken
        override val nearToConnect: Boolean = configurableDevice.isClose
    }

    private fun adaptMacAddress(configurableDevice: ConfigurableDevice): MacAddress = object : MacAddress {
        override val address = configurableDevice.macAddress.toHexString()
    }

    /**
     * A null packet type becomes UNKNOWN. Because the when is used as a value, the compiler forces
     * every packet enum constant to have a branch, so adding a constant requires a mapping here.
     */
    private fun adaptDeviceType(configurableDevice: ConfigurableDevice): DeviceType = configurableDevice.type?.let {
        when (it) {
            PacketDeviceType.LOCATION_BEACON -> DeviceType.LOCATION_BEACON
            PacketDeviceType.PROXIMITY_BEACON -> DeviceType.PROXIMITY_BEACON
            PacketDeviceType.NEARABLE -> DeviceType.NEARABLE
            PacketDeviceType.MIRROR -> DeviceType.MIRROR
        }
    } ?: DeviceType.UNKNOWN
}
