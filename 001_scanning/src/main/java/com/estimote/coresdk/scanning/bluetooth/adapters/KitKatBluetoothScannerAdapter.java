/*
 * Sends every advertisement from the scan API below 21 to the scheduler's callback, after parsing
 * its bytes into a ScanRecord.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler.ScannerCallback;

/**
 * Scans with BluetoothAdapter.startLeScan, the API below 21. It scans all devices: the scan
 * settings and filters of the params are not used. The platform gives no time with a result, so
 * the time of its arrival is reported.
 */
class KitKatBluetoothScannerAdapter implements BluetoothScannerAdapter {

  private final BluetoothAdapter adapter;
  private final ScannerCallback callback;
  /**
   * One callback instance serves the adapter's whole life, because stopLeScan finds the scan to
   * end by the same object that was passed to startLeScan.
   */
  private final BluetoothAdapter.LeScanCallback leScanCallback =
      new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
          // The time is taken on arrival from the elapsed-realtime clock, the same base as the
          // ScanResult timestamps of the newer adapter, so the scheduler can compare both alike.
          callback.onLeScan(device, rssi, ScanRecord.parseFromBytes(scanRecord),
              SystemClock.elapsedRealtimeNanos());
        }
      };

  KitKatBluetoothScannerAdapter(BluetoothAdapter adapter, ScannerCallback callback) {
    this.adapter = adapter;
    this.callback = callback;
  }

  @Override
  public boolean start(EstimoteScanParams scanParams) {
    // The short-circuit keeps startLeScan from being called on a null adapter; scanParams is not
    // read.
    return adapter != null && adapter.startLeScan(leScanCallback);
  }

  @Override
  public void stop() {
    if (adapter != null) {
      adapter.stopLeScan(leScanCallback);
    }
  }

  @Override
  public void destroy() {
    stop();
  }
}
