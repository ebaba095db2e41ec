// Replaces com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory (an outside library):
// the scanners it gives listen to StandInAir, not to the radio.
package com.estimote.scanning_sdk.api

import android.app.Notification
import android.content.Context
import com.estimote.internal_plugins_api.scanning.BluetoothScanner

/**
 * Gives scanners that receive the packets published through [StandInAir]. The context and the
 * foreground notification change nothing: there is no radio and no service to run.
 */
@Suppress("UNUSED_PARAMETER")
class EstimoteBluetoothScannerFactory(context: Context) {

    fun getSimpleScanner(): BluetoothScanner = StandInAir.Scanner()

    fun getScannerWithForegroundService(notification: Notification): BluetoothScanner = StandInAir.Scanner()
}
