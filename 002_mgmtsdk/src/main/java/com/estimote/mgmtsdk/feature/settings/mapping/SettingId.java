/*
 * Declares every setting as a typed constant, so code that reads or writes a setting takes the
 * value's Java type from the constant rather than from a cast. T exists only at compile time: no
 * field holds it, and at runtime a constant is just a wrapper around its name. The constructor is
 * private and equals is not overridden, so the constants declared here are the only instances and
 * compare by reference. PropertyDescriptor and DeviceProperty.Converter take the same T, so a
 * descriptor built for a constant must convert values of exactly that type.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import android.location.Location;
import android.nfc.NdefMessage;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Names one setting and the type of its value. Settings are compared by identity: each constant
 * is the only instance of its name. {@link #toString()} gives the name.
 */
public final class SettingId<T> {

  /**
   * Boolean settings. Each string passed to the constructor repeats its field name exactly, and
   * toString returns that string, so renaming a field without renaming its string would make
   * printed names disagree with the code. Nothing checks that names are unique; two constants with
   * the same name would still be two different settings, because comparison is by reference.
   */
  public static final SettingId<Boolean> SCHEDULED_ADVERTISING_ENABLE = new SettingId<>("SCHEDULED_ADVERTISING_ENABLE");
  public static final SettingId<Boolean> FLIP_TO_SLEEP_ENABLE = new SettingId<>("FLIP_TO_SLEEP_ENABLE");
  public static final SettingId<Boolean> MOTION_ONLY_ADVERTISING_ENABLE = new SettingId<>("MOTION_ONLY_ADVERTISING_ENABLE");
  public static final SettingId<Boolean> SMART_POWER_MODE_ENABLE = new SettingId<>("SMART_POWER_MODE_ENABLE");
  public static final SettingId<Boolean> DARK_TO_SLEEP_ENABLE = new SettingId<>("DARK_TO_SLEEP_ENABLE");
  public static final SettingId<Boolean> MOTION_DETECTION_ENABLE = new SettingId<>("MOTION_DETECTION_ENABLE");
  public static final SettingId<Boolean> MOTION_STATE = new SettingId<>("MOTION_STATE");
  public static final SettingId<Boolean> GPIO_INTERRUPT_ENABLE = new SettingId<>("GPIO_INTERRUPT_ENABLE");
  public static final SettingId<Boolean> REFLECT_GPIO_0_STATE_ON_LED = new SettingId<>("REFLECT_GPIO_0_STATE_ON_LED");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ENABLE");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ENABLE");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_UID_ENABLE = new SettingId<>("EDDYSTONE_UID_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_URL_ENABLE = new SettingId<>("EDDYSTONE_URL_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_TLM_ENABLE = new SettingId<>("EDDYSTONE_TLM_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_EID_ENABLE = new SettingId<>("EDDYSTONE_EID_ENABLE");
  public static final SettingId<Boolean> IBEACON_ENABLE = new SettingId<>("IBEACON_ENABLE");
  public static final SettingId<Boolean> IBEACON_SECURE_UUID_ENABLE = new SettingId<>("IBEACON_SECURE_UUID_ENABLE");
  public static final SettingId<Boolean> IBEACON_MOTION_UUID_ENABLE = new SettingId<>("IBEACON_MOTION_UUID_ENABLE");
  public static final SettingId<Boolean> LOCATION_EN = new SettingId<>("LOCATION_EN");
  public static final SettingId<Boolean> TELEMETRY_EN = new SettingId<>("TELEMETRY_EN");
  public static final SettingId<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG");
  public static final SettingId<Boolean> SHAKE_TO_CONNECT_ENABLE = new SettingId<>("SHAKE_TO_CONNECT_ENABLE");
  public static final SettingId<Boolean> NEAR_TO_CONNECT_ENABLE = new SettingId<>("NEAR_TO_CONNECT_ENABLE");
  public static final SettingId<Boolean> MESH_SETTINGS_SYNC_ENABLE = new SettingId<>("MESH_SETTINGS_SYNC_ENABLE");
  public static final SettingId<Boolean> MESH_FIRMWARE_SYNC_ENABLE = new SettingId<>("MESH_FIRMWARE_SYNC_ENABLE");
  public static final SettingId<Boolean> MESH_FIRMWARE_PROPAGATE_CMD = new SettingId<>("MESH_FIRMWARE_PROPAGATE_CMD");
  public static final SettingId<Boolean> MESH_NEARABLES_SCAN_ENABLE = new SettingId<>("MESH_NEARABLES_SCAN_ENABLE");
  public static final SettingId<Boolean> LINK_NETWORK_ENABLE = new SettingId<>("LINK_NETWORK_ENABLE");
  public static final SettingId<Boolean> IBEACON_NON_STRICT_MODE = new SettingId<>("IBEACON_NON_STRICT_MODE");
  public static final SettingId<Boolean> DEVELOPMENT_MODE = new SettingId<>("DEVELOPMENT_MODE");

  /**
   * Integer settings. The type says only that the value is boxed as Integer; allowed ranges are
   * not enforced here and are left to each converter's isValid, with expectFormatMessage
   * describing what it accepts.
   */
  public static final SettingId<Integer> CONNECTIVITY_TX_POWER = new SettingId<>("CONNECTIVITY_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_UID_TX_POWER = new SettingId<>("EDDYSTONE_UID_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_URL_TX_POWER = new SettingId<>("EDDYSTONE_URL_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_TLM_TX_POWER = new SettingId<>("EDDYSTONE_TLM_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_EID_TX_POWER = new SettingId<>("EDDYSTONE_EID_TX_POWER");
  public static final SettingId<Integer> IBEACON_TX_POWER = new SettingId<>("IBEACON_TX_POWER");
  public static final SettingId<Integer> LOCATION_TX_POWER = new SettingId<>("LOCATION_TX_POWER");
  public static final SettingId<Integer> TELEMETRY_TX_POWER = new SettingId<>("TELEMETRY_TX_POWER");
  public static final SettingId<Integer> MESH_TX_POWER = new SettingId<>("MESH_TX_POWER");
  public static final SettingId<Integer> LINK_NETWORK_TX_POWER = new SettingId<>("LINK_NETWORK_TX_POWER");
  public static final SettingId<Integer> NEARABLE_TX_POWER = new SettingId<>("NEARABLE_TX_POWER");
  public static final SettingId<Integer> CONNECTIVITY_ADVERTISING_INTERVAL = new SettingId<>("CONNECTIVITY_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_UID_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_UID_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_URL_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_URL_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_TLM_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_EID_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_EID_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> IBEACON_ADVERTISING_INTERVAL = new SettingId<>("IBEACON_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> LOCATION_ADVERTISING_INTERVAL = new SettingId<>("LOCATION_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> TELEMETRY_ADVERTISING_INTERVAL = new SettingId<>("TELEMETRY_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> MESH_ADVERTISING_INTERVAL = new SettingId<>("MESH_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> NEARABLE_INTERVAL = new SettingId<>("NEARABLE_INTERVAL");
  public static final SettingId<Integer> UPTIME_IN_SECONDS = new SettingId<>("UPTIME_IN_SECONDS");
  public static final SettingId<Integer> IBEACON_MAJOR = new SettingId<>("IBEACON_MAJOR");
  public static final SettingId<Integer> IBEACON_MINOR = new SettingId<>("IBEACON_MINOR");
  public static final SettingId<Integer> LINK_NETWORK_ADVERTISING_INTERVAL = new SettingId<>("LINK_NETWORK_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> NEARABLE_MAJOR = new SettingId<>("NEARABLE_MAJOR");
  public static final SettingId<Integer> NEARABLE_MINOR = new SettingId<>("NEARABLE_MINOR");
  public static final SettingId<Integer> MOTION_ONLY_ADVERTISING_DELAY = new SettingId<>("MOTION_ONLY_ADVERTISING_DELAY");
  public static final SettingId<Integer> MESH_SETTINGS_VERSION = new SettingId<>("MESH_SETTINGS_VERSION");
  public static final SettingId<Integer> MESH_NET_ID = new SettingId<>("MESH_NET_ID");
  public static final SettingId<Integer> LINK_NETWORK_WEB_LINK_ID = new SettingId<>("LINK_NETWORK_WEB_LINK_ID");
  public static final SettingId<Integer> MESH_HOP_COUNT = new SettingId<>("MESH_HOP_COUNT");
  public static final SettingId<Integer> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new SettingId<>("EDDYSTONE_EID_ROTATION_PERIOD_SCALER");
  public static final SettingId<Integer> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new SettingId<>("IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER");
  public static final SettingId<Integer> BATTERY_PERCENTAGE_VALUE = new SettingId<>("BATTERY_PERCENTAGE_VALUE");
  public static final SettingId<Integer> EVENT_LOG_COUNT = new SettingId<>("EVENT_LOG_COUNT");
  public static final SettingId<Integer> SCHEDULED_ADVERTISING_PERIOD = new SettingId<>("SCHEDULED_ADVERTISING_PERIOD");

  /**
   * The only Long setting; its converter must be a Converter<Long>, so an Integer value cannot be
   * passed where this setting is expected without widening it first.
   */
  public static final SettingId<Long> UTC_TIME = new SettingId<>("UTC_TIME");

  /**
   * Byte settings take a single Java byte, which is signed from -128 to 127, so a wanted value of
   * 200 has to be passed as (byte) 200, which is -56.
   */
  public static final SettingId<Byte> GPIO_PORT_DATA = new SettingId<>("GPIO_PORT_DATA");
  public static final SettingId<Byte> LINK_NETWORK_MEASUREMENT_PERIOD = new SettingId<>("LINK_NETWORK_MEASUREMENT_PERIOD");

  /**
   * Float settings; values such as 0.1f are not exact in binary, so a value read back may differ
   * slightly from the one written if a converter rounds it to bytes.
   */
  public static final SettingId<Float> TEMPERATURE_OFFSET = new SettingId<>("TEMPERATURE_OFFSET");
  public static final SettingId<Float> DARK_TO_SLEEP_THRESHOLD = new SettingId<>("DARK_TO_SLEEP_THRESHOLD");
  public static final SettingId<Float> AMBIENT_LIGHT_VALUE = new SettingId<>("AMBIENT_LIGHT_VALUE");
  public static final SettingId<Float> BATTERY_VOLTAGE_VALUE = new SettingId<>("BATTERY_VOLTAGE_VALUE");
  public static final SettingId<Float> TEMPERATURE_VALUE = new SettingId<>("TEMPERATURE_VALUE");
  public static final SettingId<Float> PRESSURE_VALUE = new SettingId<>("PRESSURE_VALUE");

  /**
   * String settings; the type says nothing about the expected format, which is left to each
   * converter's isValid and expectFormatMessage.
   */
  public static final SettingId<String> HARDWARE_VERSION = new SettingId<>("HARDWARE_VERSION");
  public static final SettingId<String> BOOTLOADER_GIT_COMMIT_HASH = new SettingId<>("BOOTLOADER_GIT_COMMIT_HASH");
  public static final SettingId<String> APPLICATION_GIT_COMMIT_HASH = new SettingId<>("APPLICATION_GIT_COMMIT_HASH");
  public static final SettingId<String> EDDYSTONE_UID_NAMESPACE_ID = new SettingId<>("EDDYSTONE_UID_NAMESPACE_ID");
  public static final SettingId<String> EDDYSTONE_UID_INSTANCE_ID = new SettingId<>("EDDYSTONE_UID_INSTANCE_ID");
  public static final SettingId<String> EDDYSTONE_URL_DATA = new SettingId<>("EDDYSTONE_URL_DATA");
  public static final SettingId<String> LINK_NETWORK_DOMAIN_NAME = new SettingId<>("LINK_NETWORK_DOMAIN_NAME");
  public static final SettingId<String> EDDYSTONE_EID_IDENTITY_KEY = new SettingId<>("EDDYSTONE_EID_IDENTITY_KEY");
  public static final SettingId<String> MESH_NET_KEY = new SettingId<>("MESH_NET_KEY");
  public static final SettingId<String> NEARABLE_EDDYSTONE_URL = new SettingId<>("NEARABLE_EDDYSTONE_URL");
  public static final SettingId<String> EDDYSTONE_MAC = new SettingId<>("EDDYSTONE_MAC");
  public static final SettingId<String> IBEACON_MAC = new SettingId<>("IBEACON_MAC");
  public static final SettingId<String> TELEMETRY_MAC = new SettingId<>("TELEMETRY_MAC");
  public static final SettingId<String> LINK_NETWORK_MAC = new SettingId<>("LINK_NETWORK_MAC");
  public static final SettingId<String> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE");
  public static final SettingId<String> COLOR = new SettingId<>("COLOR");
  public static final SettingId<String> OWNER = new SettingId<>("OWNER");
  public static final SettingId<String> FORM_FACTOR = new SettingId<>("FORM_FACTOR");
  public static final SettingId<String> NAME = new SettingId<>("NAME");
  public static final SettingId<String> INDOOR_LOCATION_NAME = new SettingId<>("INDOOR_LOCATION_NAME");
  public static final SettingId<String> INDOOR_LOCATION_ID = new SettingId<>("INDOOR_LOCATION_ID");

  /**
   * Use the Version class from this package, so values compare field by field and a version parsed
   * as "4.13" equals one built as 4.13.0.
   */
  public static final SettingId<Version> APPLICATION_VERSION = new SettingId<>("APPLICATION_VERSION");
  public static final SettingId<Version> BOOTLOADER_VERSION = new SettingId<>("BOOTLOADER_VERSION");

  /**
   * java.util.UUID compares by value, so two UUID objects built from the same text are equal.
   */
  public static final SettingId<UUID> IBEACON_UUID = new SettingId<>("IBEACON_UUID");
  public static final SettingId<UUID> IBEACON_MOTION_UUID = new SettingId<>("IBEACON_MOTION_UUID");
  public static final SettingId<UUID> NEARABLE_UUID = new SettingId<>("NEARABLE_UUID");

  /**
   * byte[] settings pass arrays as they are; Java arrays compare by reference, so checking two
   * values for equal contents needs Arrays.equals.
   */
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA");
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA");
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA");
  public static final SettingId<byte[]> EVENT_LOG = new SettingId<>("EVENT_LOG");

  /**
   * The wildcard List<? extends Integer> accepts a List<Integer>, but nothing except null can be
   * added to a list seen through this type.
   */
  public static final SettingId<List<? extends Integer>> MAGNETOMETER_CALIBRATION_DATA = new SettingId<>("MAGNETOMETER_CALIBRATION_DATA");

  /**
   * Unlike the wildcard list above, List<String> allows elements to be added through the setting's
   * own type.
   */
  public static final SettingId<List<String>> MESH_SETTINGS_LIST = new SettingId<>("MESH_SETTINGS_LIST");

  /**
   * One constant per pin number from 0 to 3, all four typed with Gpio.PinConfig.
   */
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_0_CONFIG = new SettingId<>("GPIO_NUMBER_0_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_1_CONFIG = new SettingId<>("GPIO_NUMBER_1_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_2_CONFIG = new SettingId<>("GPIO_NUMBER_2_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_3_CONFIG = new SettingId<>("GPIO_NUMBER_3_CONFIG");

  /**
   * The settings from here on are typed with model classes from the Android framework and the core
   * SDK, or with collections. T is the full generic type, so a Set<String> value cannot be given
   * to the Map<String, String> setting.
   */
  public static final SettingId<ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new SettingId<>("CONDITIONAL_BROADCASTING");

  public static final SettingId<NearableMode> NEARABLE_BROADCASTING_SCHEME = new SettingId<>("NEARABLE_BROADCASTING_SCHEME");

  public static final SettingId<Location> GEO_LOCATION = new SettingId<>("GEO_LOCATION");

  public static final SettingId<Set<String>> TAGS = new SettingId<>("TAGS");

  public static final SettingId<NdefMessage> NFC_DATA = new SettingId<>("NFC_DATA");

  public static final SettingId<Map<String, String>> STORAGE = new SettingId<>("STORAGE");
  /**
   * The only state of a constant, set once in the constructor and never changed; equality does not
   * use it.
   */
  private final String name;

  /**
   * Private, so code outside this class can only use the constants above and cannot create a
   * setting under a name of its own.
   */
  private SettingId(String name) {
    this.name = name;
  }

  /**
   * Returns the name given at construction, for example "IBEACON_UUID" for the constant
   * IBEACON_UUID.
   */
  @Override
  public String toString() {
    return name;
  }
}
