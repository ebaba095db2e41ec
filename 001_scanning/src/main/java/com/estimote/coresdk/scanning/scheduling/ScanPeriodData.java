/*
 * LollipopScanScheduler arms its scan alarm with scanPeriodMillis and its wait alarm with
 * waitTimeMillis. Both fields are final and unchecked, so each value is used exactly as
 * constructed.
 */
package com.estimote.coresdk.scanning.scheduling;

/**
 * The two lengths of one scan cycle, in milliseconds: how long a scan runs, then how long the
 * scanner rests before the next one (0 starts the next scan at once).
 */
public class ScanPeriodData {

  public final long scanPeriodMillis;
  public final long waitTimeMillis;

  public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
    this.scanPeriodMillis = scanPeriodMillis;
    this.waitTimeMillis = waitTimeMillis;
  }

  @Override
  public String toString() {
    return "ScanPeriodData{" +
        "scanPeriodMillis=" + scanPeriodMillis +
        ", waitTimeMillis=" + waitTimeMillis +
        '}';
  }
}
