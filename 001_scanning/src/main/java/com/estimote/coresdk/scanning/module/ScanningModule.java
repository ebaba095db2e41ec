/*
 * Contract for periodic Bluetooth LE scanning driven by EstimoteScanParams. Its Listener adds
 * start and stop notifications to the scheduler's per-device, cycle and error callbacks.
 */
package com.estimote.coresdk.scanning.module;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * @exclude
 */
public interface ScanningModule {

  /**
   * Receives scan results together with start and stop events.
   */
  interface Listener extends BluetoothScanScheduler.ScannerCallback {
    void onScanStarted();
    void onScanStopped();
  }

  boolean isScanning();

  void startScanning(EstimoteScanParams scanParams);
  void changeCurrentScanPeriods(ScanPeriodData bestPeriods);
  void setScanRequestDelay(long millis);
  void stopScanning();
  void wakeup();

  /**
   * Gets the current scan type.
   */
  ScanType getCurrentScanType();

  void setListener(Listener callback);
  void destroy();
}
