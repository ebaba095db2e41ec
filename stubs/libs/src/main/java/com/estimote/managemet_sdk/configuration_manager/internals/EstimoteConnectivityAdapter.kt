// Replaces com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter
// (an outside library).
package com.estimote.managemet_sdk.configuration_manager.internals

import com.estimote.android_ketchup.kotlin_goodness.hexToBytes
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.DeviceType as PacketDeviceType
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.coresdk.recognition.utils.MacAddress
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import java.util.Date

/**
 * Turns a connectivity packet into the coresdk device it describes: the same hex id, MAC (hex, no
 * separators), versions, rssi and flags; UNKNOWN type becomes a null type. Equal packets give
 * equal devices.
 */
class EstimoteConnectivityAdapter {

    fun toConfigurableDevice(connectivity: EstimoteConnectivity): ConfigurableDevice = ConfigurableDevice(
        DeviceId.fromString(connectivity.deviceId),
        MacAddress.fromBytes(connectivity.macAddress.address.hexToBytes()),
        when (connectivity.deviceType) {
            DeviceType.LOCATION_BEACON -> PacketDeviceType.LOCATION_BEACON
            DeviceType.PROXIMITY_BEACON -> PacketDeviceType.PROXIMITY_BEACON
            DeviceType.NEARABLE -> PacketDeviceType.NEARABLE
            DeviceType.MIRROR -> PacketDeviceType.MIRROR
            DeviceType.UNKNOWN -> null
        },
        Date(connectivity.timestamp),
        connectivity.rssi,
        connectivity.appVersion,
        connectivity.bootloaderVersion,
        connectivity.shakeToConnect,
        connectivity.nearToConnect
    )
}
