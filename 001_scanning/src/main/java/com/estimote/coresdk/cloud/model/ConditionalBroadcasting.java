/*
 * The three broadcasting conditions, stored in GeneralSettings.conditionalBroadcasting and written
 * by name.
 */
package com.estimote.coresdk.cloud.model;

/**
 * When a device broadcasts: always, not while flipped over, or only while moving.
 */
public enum ConditionalBroadcasting {
  OFF,
  FLIP_TO_SLEEP,
  MOTION_ONLY
}
