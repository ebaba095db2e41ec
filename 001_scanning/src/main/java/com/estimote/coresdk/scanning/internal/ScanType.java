package com.estimote.coresdk.scanning.internal;

/**
 * Selects the scan mode in EstimoteScanSettingsFactory, where anything other than FOREGROUND is
 * treated as background.
 */
public enum ScanType {

  /**
   * Use background scanning mode.
   */
  BACKGROUND,
  /**
   * Use foreground scanning mode.
   */
  FOREGROUND
}
