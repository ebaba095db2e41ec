/*
 * Stands in for device discovery: it performs no scan and immediately emits a one-element list
 * holding the given device. The device is converted through the adapter when
 * discoveryConfigurableDevices is called.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.ScanningStack
import io.reactivex.Single

class SimpleScanningStack(
    private val configurableDevice: ConfigurableDevice,
    private val packetAdapter: ConfigurableDeviceAdapter
) : ScanningStack {
    override fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>> =
        Single.just<Collection<EstimoteConnectivity>>(listOf(packetAdapter.toEstimoteConnectivity(configurableDevice)))
}
