/*
 * Holds the settings for one scan run: scan and wait periods, foreground or background type,
 * whether the device is inside any region, a filter list, and the factory that turns these into
 * Android ScanSettings. All fields are final. To change the periods, schedulers build a new
 * instance from the old one's fields.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

public class EstimoteScanParams {

  private final ScanPeriodData scanPeriods;
  private final ScanType scanType;
  private final FilterList filterList;
  private final boolean isInAnyRegion;
  private final ScanSettingsFactory scanSettingsFactory;

  public EstimoteScanParams(ScanPeriodData scanPeriods, ScanType scanType, boolean isInAnyRegion,
      FilterList filterList, ScanSettingsFactory scanSettingsFactory) {
    this.scanPeriods = scanPeriods;
    this.scanType = scanType;
    this.isInAnyRegion = isInAnyRegion;
    this.filterList = filterList;
    this.scanSettingsFactory = scanSettingsFactory;
  }

  public ScanPeriodData getScanPeriods() {
    return scanPeriods;
  }

  public ScanType getScanType() {
    return scanType;
  }

  public FilterList getFilterList() {
    return filterList;
  }

  public ScanSettingsFactory getScanSettingsFactory() {
    return scanSettingsFactory;
  }

  public boolean isInAnyRegion() {
    return isInAnyRegion;
  }

  /**
   * Both type checks compare against an enum constant, so a null scan type makes each of them
   * false.
   */
  public boolean isForegroundScan() {
    return getScanType() == ScanType.FOREGROUND;
  }

  public boolean isBackgroundScan() {
    return getScanType() == ScanType.BACKGROUND;
  }

  /**
   * Passes this object's periods, type and region flag to the held factory. Only batch
   * availability comes from the caller.
   */
  public ScanSettings createScanSettings(boolean isBatchScanAvailable) {
    return scanSettingsFactory.createScanSettings(getScanPeriods(), getScanType(), isInAnyRegion(),
        isBatchScanAvailable);
  }

  @Override
  public String toString() {
    // The filter list and the settings factory are left out of this text form.
    return "EstimoteScanParams{" +
        "scanPeriods=" + scanPeriods +
        ", scanType=" + scanType +
        ", isInAnyRegion=" + isInAnyRegion +
        '}';
  }
}
