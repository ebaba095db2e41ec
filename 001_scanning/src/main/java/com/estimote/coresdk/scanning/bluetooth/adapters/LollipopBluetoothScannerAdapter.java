/*
 * Runs one BluetoothLeScanner scan for each start call and keeps the scanner that started it so
 * that stop can end it. Results that pass the current FilterList go to the scheduler's callback.
 * start replaces filterList, which report reads for every result, so each new start also changes
 * which later results pass.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.DeviceUtils;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler.ScannerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans with BluetoothLeScanner (API 21+), with the ScanSettings the params create. Batch mode
 * and hardware filters are used only where both DeviceUtils and the Bluetooth adapter allow them;
 * the FilterList is checked on every result either way.
 */
@TargetApi(21)
class LollipopBluetoothScannerAdapter implements BluetoothScannerAdapter {

  private final BluetoothAdapter adapter;
  private final ScannerCallback callback;
  /**
   * A single ScanCallback is used, because stopScan and flushPendingScanResults identify the scan
   * by this object; it must be the same one given to startScan.
   */
  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      report(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      // In batch mode queued results arrive together; each one goes through the same filter and
      // report path as a single result.
      for (ScanResult result : results) {
        report(result);
      }
    }

    @Override
    public void onScanFailed(int errorCode) {
      // The platform's error code is passed on unchanged.
      callback.onError(errorCode);
    }
  };

  /**
   * Non-null only between a successful start and the next stop; stop uses it to tell whether a
   * scan is running.
   */
  private BluetoothLeScanner scanner;
  private FilterList filterList;

  LollipopBluetoothScannerAdapter(BluetoothAdapter adapter, ScannerCallback callback) {
    this.adapter = adapter;
    this.callback = callback;
  }

  @Override
  public boolean start(EstimoteScanParams scanParams) {
    // The platform gives no scanner while Bluetooth is off.
    BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    if (leScanner == null) {
      return false;
    }
    filterList = scanParams.getFilterList();
    ScanSettings settings = scanParams.createScanSettings(
        DeviceUtils.canUseBatchScanMode() && adapter.isOffloadedScanBatchingSupported());
    List<ScanFilter> filters = null;
    // Hardware filters are built only for a non-empty id list. A null filter list lets the
    // platform report everything, and the check in report then does the filtering.
    if (filterList != null && filterList.getManufacturerIds().length > 0 &&
        DeviceUtils.canUseHardwareFilters() && adapter.isOffloadedFilteringSupported()) {
      filters = new ArrayList<>();
      for (int id : filterList.getManufacturerIds()) {
        // Empty data matches any payload under that company id, the same rule that
        // FilterList.matches applies.
        filters.add(new ScanFilter.Builder().setManufacturerData(id, new byte[0]).build());
      }
    }
    try {
      leScanner.startScan(filters, settings, scanCallback);
    } catch (IllegalStateException e) {
      // Bluetooth went off after the scanner was taken.
      return false;
    }
    // Stored only after startScan has succeeded, so a failed start leaves stop with nothing to do.
    scanner = leScanner;
    return true;
  }

  @Override
  public void stop() {
    if (scanner == null) {
      return;
    }
    try {
      // Batched results still held by the controller are delivered, not dropped with the scan.
      scanner.flushPendingScanResults(scanCallback);
      scanner.stopScan(scanCallback);
    } catch (IllegalStateException e) {
      // Bluetooth went off, which has ended the scan already.
    }
    // Cleared even when the platform threw, so a second stop returns at once.
    scanner = null;
  }

  @Override
  public void destroy() {
    stop();
  }

  private void report(ScanResult result) {
    // A result may carry no scan record. parseFromBytes then returns null, and matches rejects it
    // unless the list has no ids.
    ScanRecord scanRecord = ScanRecord.parseFromBytes(
        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
    if (filterList == null || filterList.matches(scanRecord)) {
      callback.onLeScan(result.getDevice(), result.getRssi(), scanRecord,
          result.getTimestampNanos());
    }
  }
}
