/*
 * Groups a nearable's settings and versions as Gson reads them.
 */
package com.estimote.coresdk.cloud.model;

/**
 * A nearable's settings and versions.
 */
public class NearableInfoSettings {
  public String hardware;
  public String firmware;
  public NearableMode broadcastingScheme;
  public Integer interval;
  public Integer power;
  public String eddystoneUrl;
  /**
   * A primitive, so a missing key reads as false.
   */
  public boolean motionOnlyEnabled;
}
