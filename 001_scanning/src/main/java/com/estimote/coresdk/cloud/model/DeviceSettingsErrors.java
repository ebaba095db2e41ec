/*
 * Gives Gson a type for a rejection body. exchange never parses it; the text stays in
 * EstimoteCloudException.body.
 */
package com.estimote.coresdk.cloud.model;

import java.util.List;
import java.util.Map;

/**
 * The cloud's answer to invalid device settings (a 400): for each setting path, what is wrong
 * with it, e.g. {@code {"errors":{"settings.advertisers.iBeacon[0].power":["not allowed"]}}}.
 */
public class DeviceSettingsErrors {
  public Map<String, List<String>> errors;
}
