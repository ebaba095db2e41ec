/*
 * Represents a dotted version number that can be parsed from text, ordered, used as a hash key and
 * printed. compareTo decides the order field by field and equals is built on it, so equals and
 * compareTo always agree. hashCode uses the same three fields, keeping equal versions in the same
 * hash bucket.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Firmware or bootloader version, ordered by major, then minor, then patch. A version given
 * without a patch number has patch 0, so 4.13 equals 4.13.0.
 */
public class Version implements Comparable<Version> {

  public final int major;
  public final int minor;
  public final int patch;

  public Version(int major, int minor) {
    this(major, minor, 0);
  }

  public Version(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  /**
   * @param text "major.minor" or "major.minor.patch", as the cloud gives firmware versions
   */
  public static Version fromString(String text) {
    // split takes a regular expression, so the dot is escaped. "4.13" gives two parts and patch 0,
    // and "4.13.2" gives patch 2. Fewer than two parts throws ArrayIndexOutOfBoundsException, a
    // part that is not a number throws NumberFormatException, and parts after the third are
    // ignored.
    String[] parts = text.split("\\.");
    return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
        parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
  }

  @Override
  public int compareTo(Version other) {
    // Only the first field that differs decides the order, so 5.0.0 sorts after 4.99.99.
    if (major != other.major) {
      return Integer.compare(major, other.major);
    }
    if (minor != other.minor) {
      return Integer.compare(minor, other.minor);
    }
    return Integer.compare(patch, other.patch);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version && compareTo((Version) o) == 0;
  }

  @Override
  public int hashCode() {
    // For 4.13.2 this is (4*31+13)*31+2 = 137*31+2 = 4249.
    return (major * 31 + minor) * 31 + patch;
  }

  /**
   * For example "4.13.2".
   */
  @Override
  public String toString() {
    // Always prints three parts, so new Version(4, 13) prints "4.13.0", and fromString of that
    // text gives an equal Version.
    return major + "." + minor + "." + patch;
  }
}
