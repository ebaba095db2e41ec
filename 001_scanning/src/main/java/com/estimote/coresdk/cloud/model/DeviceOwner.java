/*
 * Mirrors the owner answer's nesting, so the email is read as data.email.
 */
package com.estimote.coresdk.cloud.model;

/**
 * The account that owns a device.
 */
public class DeviceOwner {
  public Data data;

  /** The owner's details. */
  public static class Data {
    public String email;
  }
}
