/*
 * Static checks that turn off batch scan mode or hardware filters on certain devices. They match
 * the manufacturer ignoring case and a prefix of the lowercased model name.
 */
package com.estimote.coresdk.scanning.internal;

import android.os.Build;

public class DeviceUtils {

  /**
   * @return false if the device doesn't (or shouldn't) support the batch scan mode.
   */
  public static boolean canUseBatchScanMode() {
    // The model is lowercased before the prefix test, so the check matches a model of any letter
    // case that starts with "sm-g".
    if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0 &&
        Build.MODEL.toLowerCase().startsWith("sm-g")) {
      return false;
    }

    return true;
  }

  /**
   * Returns false for the listed Motorola model prefixes and for Samsung models starting with
   * "sm-g90". Every other device returns true.
   */
  public static boolean canUseHardwareFilters() {
    if ("motorola".compareToIgnoreCase(Build.MANUFACTURER) == 0 &&
        (Build.MODEL.toLowerCase().startsWith("motoe") ||
            Build.MODEL.toLowerCase().startsWith("xt1526") ||
            Build.MODEL.toLowerCase().startsWith("xt1021") ||
            Build.MODEL.toLowerCase().startsWith("xt0000"))) {
      return false;
    }

    if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0 &&
        Build.MODEL.toLowerCase().startsWith("sm-g90")) {
      return false;
    }

    return true;
  }
}
