// Stands in for the radio behind the scanning_sdk scanners (an outside library): stand-in
// devices publish their packets here instead of advertising them over the air.
package com.estimote.scanning_sdk.api

import android.os.Handler
import android.os.Looper
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.BluetoothScanner.ScanHandler
import com.estimote.internal_plugins_api.scanning.BluetoothScanner.ScanHandlerBuilder
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The air the scanners of [EstimoteBluetoothScannerFactory] listen to. A stand-in device calls
 * [advertise] with an [EstimoteMesh] or an [EstimoteConnectivity] packet (from any thread); the
 * packet is posted to the main looper and there handed to every scan of its kind that is running
 * when it is delivered (under Robolectric: when the test idles the main looper). Scans of every
 * scanner share this air; a stopped scan gets nothing more. Packets are not parsed or checked,
 * and a scan never fails.
 */
object StandInAir {

    private val meshScans = CopyOnWriteArrayList<Scan<EstimoteMesh>>()
    private val connectivityScans = CopyOnWriteArrayList<Scan<EstimoteConnectivity>>()

    @JvmStatic
    fun advertise(packet: EstimoteMesh) = deliver(meshScans, packet)

    @JvmStatic
    fun advertise(packet: EstimoteConnectivity) = deliver(connectivityScans, packet)

    private fun <T> deliver(scans: List<Scan<T>>, packet: T) {
        Handler(Looper.getMainLooper()).post {
            for (scan in scans) {
                // The loop walks a snapshot: skip a scan that an earlier action stopped.
                if (scan in scans) scan.onPacketFound(packet)
            }
        }
    }

    internal class Scanner : BluetoothScanner {
        override fun estimoteMeshScan(): ScanHandlerBuilder<EstimoteMesh> = Scan(meshScans)
        override fun estimoteConnectivityScan(): ScanHandlerBuilder<EstimoteConnectivity> = Scan(connectivityScans)
    }

    private class Scan<T>(private val scans: MutableList<Scan<T>>) : ScanHandlerBuilder<T>, ScanHandler {
        var onPacketFound: (T) -> Unit = {}

        override fun withOnPacketFoundAction(action: (T) -> Unit) = apply { onPacketFound = action }

        // The air never fails a scan, so the action is never called.
        override fun withOnScanErrorAction(action: (Throwable) -> Unit) = this

        override fun start(): ScanHandler = apply { scans.add(this) }

        override fun stop() {
            scans.remove(this)
        }
    }
}
