package com.estimote.coresdk.scanning.bluetooth.adapters;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

/**
 * One platform scanning API. Each advertisement goes to the ScannerCallback the adapter was built
 * with ({@code onLeScan}, timestamp in elapsed-realtime nanoseconds), asynchronous scan failures
 * to its {@code onError}; cycles are the scheduler's business.
 *
 * @exclude
 */
public interface BluetoothScannerAdapter {

  /**
   * @return whether the platform scan was started; false when Bluetooth is missing or off, or the
   * platform refused
   */
  boolean start(EstimoteScanParams scanParams);

  /**
   * Stops the scan started last; harmless when none runs or Bluetooth was turned off meanwhile.
   */
  void stop();

  /**
   * Stops scanning for good; the adapter is not used again.
   */
  void destroy();
}
