/*
 * Mirrors the cloud's device JSON field for field, so Gson can read and write it by reflection at
 * the device endpoints. Nested classes follow the JSON nesting: settings split into advertisers,
 * general settings, GPIO and NFC, and each advertiser kind is a list. Advertiser holds the fields
 * every kind shares, and kinds with more fields subclass it.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;
import java.util.UUID;

/**
 * The cloud's record of one device: facts kept by the cloud ({@code shadow}), what the device
 * reported ({@code status}), its settings as last synced, and settings the cloud holds for it
 * to apply ({@code pendingSettings}).
 *
 * <p>Every field here and in the nested classes starts as null (boxed types throughout), and null
 * means "not set": a Device holding only an identifier and one changed value is a partial update
 * that leaves everything else in the cloud's record as it is.
 */
public class Device {

  /**
   * Written as its hex string by the shared Gson adapter. synchronizeDeviceSettings builds its
   * path from this field, so an update needs it set.
   */
  public DeviceId identifier;
  /**
   * A plain string, not the Color enum, so whatever text the cloud sends is kept as is.
   */
  public String color;
  public String formFactor;
  public String hardwareRevision;
  public Shadow shadow;
  public Status status;
  public Settings settings;
  /**
   * Uses the same Settings type as settings, so each pending value sits at the same path as the
   * value it would replace.
   */
  public Settings pendingSettings;

  /** Facts about the device that live in the cloud only. */
  public static class Shadow {
    public String name;
    public Boolean developmentMode;
    /**
     * Null leaves the key out of the JSON, while an empty list is sent as [], a value in its own
     * right.
     */
    public List<String> tags;
    public Location location;
    public IndoorLocation indoorLocation;
  }

  /** A geographic position. */
  public static class Location {
    /**
     * Boxed so each can be left out: a Location with only latitude set sends only that key.
     */
    public Double latitude;
    public Double longitude;
    public Double accuracy;
  }

  /** The indoor location the device is placed in. */
  public static class IndoorLocation {
    public String id;
    public String name;
  }

  /** What the device last reported about itself. */
  public static class Status {
    public Float batteryVoltage;
    public String firmwareVersion;
  }

  /** The device's settings, grouped as the cloud groups them. */
  public static class Settings {
    public Advertisers advertisers;
    public GeneralSettings generalSettings;
    public Gpio gpio;
    /** The NFC message's bytes as hex digits, or null for none. */
    public String nfc;
  }

  /** The device's advertisers, each kind a list of entries told apart by {@code index}. */
  public static class Advertisers {
    public List<BeaconAdvertiser> iBeacon;
    public List<EddystoneUidAdvertiser> eddystoneUid;
    public List<EddystoneUrlAdvertiser> eddystoneUrl;
    /**
     * Telemetry and location kinds have no fields beyond the shared ones, so they use the base
     * Advertiser type.
     */
    public List<Advertiser> eddystoneTelemetry;
    public List<EddystoneEidAdvertiser> eddystoneEid;
    public List<Advertiser> estimoteTelemetry;
    public List<Advertiser> estimoteLocation;
    public List<NearableAdvertiser> nearable;
    public List<MeshAdvertiser> mesh;
    public List<LinkNetworkAdvertiser> linkNetwork;
    public List<ConnectivityAdvertiser> connectivity;
    public List<GenericAdvertiser> generic;
  }

  /** What every advertiser has; the kinds with more extend it. */
  public static class Advertiser {
    /**
     * The only primitive among these fields. It can never be null, so every advertiser entry is
     * written with its index, as 0 when it was never set, and that is what tells entries of one
     * list apart.
     */
    public int index;
    /**
     * Boxed, so an entry with only index and enabled set is written with just those two keys.
     */
    public Integer power;
    public Integer interval;
    public Boolean enabled;
  }

  /** An iBeacon advertiser. */
  public static class BeaconAdvertiser extends Advertiser {
    /**
     * Written as its standard string form by Gson's built-in UUID handling.
     */
    public UUID uuid;
    public Integer major;
    public Integer minor;
    public Boolean nonStrictMode;
    public Security security;
  }

  /** Secure (rotating) identifiers of an iBeacon advertiser. */
  public static class Security {
    public Boolean enabled;
    public Integer intervalScaler;
  }

  /** An Eddystone-UID advertiser. */
  public static class EddystoneUidAdvertiser extends Advertiser {
    public String namespace;
    public String instance;
  }

  /** An Eddystone-URL advertiser. */
  public static class EddystoneUrlAdvertiser extends Advertiser {
    public String url;
  }

  /** An Eddystone-EID advertiser. */
  public static class EddystoneEidAdvertiser extends Advertiser {
    public Integer intervalScaler;
    public String identityKey;
  }

  /** An advertiser sending a raw payload (lowercase hex). */
  public static class GenericAdvertiser extends Advertiser {
    public String payload;
  }

  /** A nearable's advertiser. */
  public static class NearableAdvertiser extends Advertiser {
    /**
     * Written as the enum constant's name, such as IBEACON, not as NearableMode.id.
     */
    public NearableMode broadcastingScheme;
    public UUID uuid;
    public Integer major;
    public Integer minor;
    public String eddystoneUrl;
  }

  /** The mesh advertiser and the mesh settings it carries. */
  public static class MeshAdvertiser extends Advertiser {
    public String meshKey;
    public Integer meshIdentifier;
    public List<String> syncList;
    public Integer hopCounter;
    public Integer settingsVersion;
    public Boolean settingsSyncEnabled;
    public Boolean firmwareSyncEnabled;
    public Boolean nearablesScanEnabled;
  }

  /** The link-network advertiser. */
  public static class LinkNetworkAdvertiser extends Advertiser {
    /**
     * A boxed Byte, so Gson reads and writes it as a signed number from -128 to 127.
     */
    public Byte measuredPeriod;
    public String domain;
    public Integer linkId;
  }

  /** The connectivity advertiser, through which the device offers connections. */
  public static class ConnectivityAdvertiser extends Advertiser {
    public Boolean shakeToConnectEnabled;
    public Boolean nearToConnectEnabled;
  }

  /** Settings that belong to no advertiser. */
  public static class GeneralSettings {
    public Boolean motionDetection;
    public Boolean darkToSleepEnabled;
    public Float darkToSleepThreshold;
    public ConditionalBroadcasting conditionalBroadcasting;
    public Boolean flipToSleepEnabled;
    public Boolean motionOnlyEnabled;
    public Boolean smartPowerModeEnabled;
    public Float temperatureOffset;
    public Boolean eddystoneConfigurationServiceEnabled;
    public Integer motionOnlyDelay;
    public List<Integer> magnetometerSettings;
  }

  /** The GPIO pins' configuration. */
  public static class Gpio {
    /**
     * Each configN and portData is a signed Byte, so a register value above 127 appears here as a
     * negative number; for example 0xC0 is -64.
     */
    public Byte config0;
    public Byte config1;
    public Byte config2;
    public Byte config3;
    public Byte portData;
    public Boolean interruptEnable;
    /**
     * The snake_case name is also the JSON key, because Gson uses field names unchanged.
     */
    public Boolean reflect_gpio_0_state_on_led;
  }
}
