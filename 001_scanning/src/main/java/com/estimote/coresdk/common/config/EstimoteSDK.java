/*
 * Holds the SDK's process-wide settings in static fields. initialize and setCloudBaseUrl write
 * them, and the getters read them through required, which throws instead of returning null.
 */
package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * The SDK's settings for the whole process: the application context, the app id and token the
 * cloud knows the app by, and the cloud's base address (e.g. {@code https://cloud.example.org},
 * no trailing slash). An app calls {@link #initialize} and {@link #setCloudBaseUrl} once, before
 * the first connection or cloud request; the getters throw IllegalStateException until then.
 */
public final class EstimoteSDK {

  /**
   * Volatile, so a value written on one thread is seen by others, such as the cloud worker
   * threads, without locking. The four fields are still written one by one.
   */
  private static volatile Context applicationContext;
  private static volatile String appId;
  private static volatile String appToken;
  private static volatile String cloudBaseUrl;

  private EstimoteSDK() {
  }

  public static void initialize(Context context, String appId, String appToken) {
    // Only the application context is kept, so an Activity passed in is not held beyond its own
    // lifetime. A null context throws NullPointerException here.
    EstimoteSDK.applicationContext = context.getApplicationContext();
    EstimoteSDK.appId = appId;
    EstimoteSDK.appToken = appToken;
  }

  public static void setCloudBaseUrl(String url) {
    cloudBaseUrl = url;
  }

  public static Context getApplicationContext() {
    return required(applicationContext, "EstimoteSDK.initialize");
  }

  public static String getAppId() {
    return required(appId, "EstimoteSDK.initialize");
  }

  public static String getAppToken() {
    return required(appToken, "EstimoteSDK.initialize");
  }

  public static String getCloudBaseUrl() {
    return required(cloudBaseUrl, "EstimoteSDK.setCloudBaseUrl");
  }

  /**
   * The message names the setter to call. For example, a missing base address gives: Not set yet:
   * call EstimoteSDK.setCloudBaseUrl first.
   */
  private static <T> T required(T value, String setter) {
    if (value == null) {
      throw new IllegalStateException("Not set yet: call " + setter + " first");
    }
    return value;
  }
}
