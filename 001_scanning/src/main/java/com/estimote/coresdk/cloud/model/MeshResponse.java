/*
 * Splits the devices of one add or remove call into the ids the cloud accepted and the ids it did
 * not.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;

/**
 * Per-device outcome of adding devices to a mesh or removing them from it.
 */
public class MeshResponse {
  public List<DeviceId> successes;
  public List<DeviceId> failures;
}
