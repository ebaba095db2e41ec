/*
 * Mirrors a nearable's cloud record for Gson. color is parsed by constant name and uuid from its
 * standard string form.
 */
package com.estimote.coresdk.cloud.model;

import java.util.UUID;

/**
 * The cloud's record of a nearable, in the nearables' own shape.
 */
public class NearableInfo {
  public String identifier;
  public String name;
  public Color color;
  public Integer major;
  public Integer minor;
  public UUID uuid;
  public BatteryLevel batteryLevel;
  public NearableInfoSettings settings;

  /** The battery's last reported state. */
  public static class BatteryLevel {
    /**
     * A primitive float, so it reads as 0.0, not null, when the JSON leaves it out.
     */
    public float voltage;
  }
}
