/*
 * Matches colour names to constants regardless of case and prints each constant in lowercase.
 */
package com.estimote.coresdk.cloud.model;

import java.util.Locale;

/**
 * A device's casing colour. Written as its lowercase name; {@link #fromString(String)} reads any
 * case and gives {@link #UNKNOWN} for a name it does not know.
 */
public enum Color {
  WHITE,
  BLACK,
  BLUE,
  GREEN,
  PURPLE,
  RED,
  YELLOW,
  UNKNOWN;

  /**
   * A linear search over values(). A null or unmatched text falls through to UNKNOWN: Blue gives
   * BLUE, teal gives UNKNOWN.
   */
  public static Color fromString(String text) {
    for (Color color : values()) {
      if (color.name().equalsIgnoreCase(text)) {
        return color;
      }
    }
    return UNKNOWN;
  }

  @Override
  public String toString() {
    // Locale.ROOT keeps the lowercasing the same whatever the device's language.
    return name().toLowerCase(Locale.ROOT);
  }
}
