/*
 * Picks the scanning implementation by API level. Both choices get the same system adapter and
 * callback, so the scheduler receives results the same way from either.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;

/**
 * Returns the scanner adapter for the given Android API level: BluetoothLeScanner from API 21,
 * BluetoothAdapter.startLeScan below it.
 *
 * @exclude
 */
public class BluetoothAdapterFactory {

  public BluetoothScannerAdapter getAdapterForAndroidVersion(int androidVersion, Context context,
      BluetoothScanScheduler.ScannerCallback callback) {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // Without Bluetooth hardware the adapter is null and every start fails.
    BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
    // The level comes from the caller, not from Build.VERSION, so the older API can be chosen on a
    // newer device; LOLLIPOP is API 21.
    if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
      return new LollipopBluetoothScannerAdapter(adapter, callback);
    }
    return new KitKatBluetoothScannerAdapter(adapter, callback);
  }
}
