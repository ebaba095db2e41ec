/*
 * Reads a boolean switch from the application's manifest meta-data, using the key com.estimote.
 * followed by the constant's name.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Switches an application turns on in its manifest, as
 * {@code <meta-data android:name="com.estimote.FORCE_OLD_SCANNING_API" android:value="true"/>}
 * inside {@code <application>}. A flag the manifest does not name is off.
 */
public enum Flags {

  /**
   * Uses the KitKat scanning scheduler on every API level.
   */
  FORCE_OLD_SCANNING_API;

  public boolean isSet(Context context) {
    try {
      // GET_META_DATA is needed; without it info.metaData is left null.
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = info.metaData;
      // A missing key reads as false, and so does a value that is not a boolean, since
      // Bundle.getBoolean then returns the default.
      return metaData != null && metaData.getBoolean("com.estimote." + name(), false);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, every flag reads as off.
      return false;
    }
  }
}
