package com.estimote.coresdk.scanning.bluetooth.settings;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Creates Google ScanSettings for Estimote Scanning
 */
@TargetApi(21)
public class EstimoteScanSettingsFactory implements ScanSettingsFactory {

  /**
   * Creates google ScanSettings based on various scan parameters.
   *
   * On old devices we can't use google's callback types and have to rely only on their scan modes.
   *
   * @param scanMode scan mode from estimote scan parameters, foreground vs background
   * @param targeted true when scanning inside any region; batch reporting is then disabled
   * @return scan settings for the given params
   */
  @Override
  public ScanSettings createScanSettings(ScanPeriodData scanPeriodData, ScanType scanMode,
      boolean targeted, boolean isBatchScanModeAvailable) {
    final ScanSettings.Builder scanSettings = new ScanSettings.Builder();
    // With batching, results arrive once per scan period, e.g. scanPeriodMillis 1100 gives one
    // report every 1100 ms. Inside a region, or without batch support, a delay of 0 reports each
    // result at once.
    if (isBatchScanModeAvailable && !targeted) {
      scanSettings.setReportDelay(scanPeriodData.scanPeriodMillis);
    } else {
      scanSettings.setReportDelay(0);
    }

    // callback types were introduced in api 23
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      scanSettings.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    scanSettings.setScanMode(scanMode == ScanType.FOREGROUND ? ScanSettings.SCAN_MODE_LOW_LATENCY :
        ScanSettings.SCAN_MODE_BALANCED);
    return scanSettings.build();
  }
}
