/*
 * Read from the mesh endpoints with the shared Gson, which turns each hex string in devices into a
 * DeviceId.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;

/**
 * A mesh as the cloud keeps it: its id, name and member devices.
 */
public class MeshInfo {
  public Integer meshIdentifier;
  public String name;
  public List<DeviceId> devices;
}
