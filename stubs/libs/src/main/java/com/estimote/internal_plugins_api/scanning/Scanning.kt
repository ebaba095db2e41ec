// Replaces com.estimote.internal_plugins_api.scanning (an outside library): the scanner
// interface, the packets it delivers and the scanning stack, with the members 002_mgmtsdk uses.
package com.estimote.internal_plugins_api.scanning

import io.reactivex.Single

/**
 * Starts scans for one kind of packet. One scanner runs any number of scans at once.
 */
interface BluetoothScanner {

    fun estimoteMeshScan(): ScanHandlerBuilder<EstimoteMesh>

    fun estimoteConnectivityScan(): ScanHandlerBuilder<EstimoteConnectivity>

    /**
     * Sets the actions of a scan, then starts it.
     */
    interface ScanHandlerBuilder<T> {
        fun withOnPacketFoundAction(action: (T) -> Unit): ScanHandlerBuilder<T>
        fun withOnScanErrorAction(action: (Throwable) -> Unit): ScanHandlerBuilder<T>
        fun start(): ScanHandler
    }

    /**
     * Stops a running scan; stopping again, or after a scan error, does nothing.
     */
    interface ScanHandler {
        fun stop()
    }
}

/**
 * A mesh packet: the 8-character short id of the device (the first 8 characters of its
 * connectivity deviceId), the mesh, the settings version the device runs and the hash of its
 * scan report ("00000000" when it has none).
 */
data class EstimoteMesh(val deviceId: String, val meshId: Int, val settingsVersion: Int, val meshReportHash: String)

/**
 * A connectivity packet of a device that can be connected to. deviceId is the full hex id.
 */
interface EstimoteConnectivity {
    val timestamp: Long
    val macAddress: MacAddress
    val deviceId: String
    val deviceType: DeviceType
    val bootloaderVersion: String
    val appVersion: String
    val rssi: Int
    val shakeToConnect: Boolean
    val nearToConnect: Boolean
}

/**
 * A Bluetooth address as hex, no separators.
 */
interface MacAddress {
    val address: String
}

enum class DeviceType {
    LOCATION_BEACON,
    PROXIMITY_BEACON,
    NEARABLE,
    MIRROR,
    UNKNOWN
}

/**
 * Finds the devices the management SDK may sync.
 */
interface ScanningStack {
    fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>>
}
