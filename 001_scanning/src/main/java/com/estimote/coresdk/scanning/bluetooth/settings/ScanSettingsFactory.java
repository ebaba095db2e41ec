/*
 * Contract for turning scan periods, scan type, region state and batch availability into Android
 * ScanSettings, for API 21 and above.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

@TargetApi(21)
public interface ScanSettingsFactory {

  ScanSettings createScanSettings(ScanPeriodData scanPeriodData, ScanType scanType,
      boolean isInAnyRegion, boolean isBatchScanModeAvailable);
}
