/*
 * Decides for each advertisement whether a scan keeps it, by company id; the Lollipop adapter also
 * turns the same ids into hardware filters.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;

/**
 * The advertisements a targeted scan keeps: those carrying manufacturer specific data under one
 * of the given company ids. With no ids every advertisement is kept. The API 21+ scanner hands
 * the ids to the hardware where the device allows it, and checks each result with
 * {@link #matches(ScanRecord)} in any case.
 */
public class FilterList {

  private final int[] manufacturerIds;

  public FilterList(int... manufacturerIds) {
    this.manufacturerIds = manufacturerIds;
  }

  public int[] getManufacturerIds() {
    return manufacturerIds;
  }

  public boolean matches(ScanRecord scanRecord) {
    // With no ids the record is not examined, so even a null record passes.
    if (manufacturerIds.length == 0) {
      return true;
    }
    for (int id : manufacturerIds) {
      // Data under any one id is enough to keep the advertisement; a null record never matches a
      // non-empty list.
      if (scanRecord != null && scanRecord.getManufacturerSpecificData(id) != null) {
        return true;
      }
    }
    return false;
  }
}
