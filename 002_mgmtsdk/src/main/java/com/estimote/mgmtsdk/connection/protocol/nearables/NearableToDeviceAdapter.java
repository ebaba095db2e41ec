/*
 * Converts between the cloud's NearableInfo model and the generic Device model in both directions.
 * toDevice copies identity and status fields directly. It routes advertising values through the
 * writers in CloudSettingsMapping.settingsMap, keyed by SettingId, so they land wherever those
 * writers place them in Device.Settings. It then runs cleanUp to replace empty advertiser lists
 * with null. toNearable reads back from the first nearable advertiser and from the general
 * settings, and creates NearableInfoSettings only when the device has settings.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableInfoSettings;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class NearableToDeviceAdapter {

  public static Device toDevice(NearableInfo nearable) {
    Device device = new Device();
    // Colour and identifier are converted only when present; a null source stays null rather than
    // reaching toString or DeviceId.fromString.
    device.color = nearable.color != null ? nearable.color.toString() : null;
    device.identifier =
            nearable.identifier != null
                    ? DeviceId.fromString(nearable.identifier)
                    : null;
    // A fresh settings object is filled even when nearable.settings is null, because major, minor
    // and UUID are written below in either case.
    Device.Settings settings = new Device.Settings();
    if (nearable.settings != null) {
      // Hardware revision, scheme, interval, power, the motion-only flag and the Eddystone URL are
      // known only through nearable.settings, so they are copied only inside this branch.
      device.hardwareRevision = nearable.settings.hardware;

      CloudSettingsMapping.settingsMap.get(
              SettingId.NEARABLE_BROADCASTING_SCHEME).write(
              settings,
              nearable.settings.broadcastingScheme);
      CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_INTERVAL).write(
              settings,
              nearable.settings.interval);
      CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_TX_POWER).write(
              settings,
              nearable.settings.power);
      // The boolean flag becomes the enum that the mapping expects: true gives MOTION_ONLY and
      // false gives OFF.
      final ConditionalBroadcasting cb =
          nearable.settings.motionOnlyEnabled
              ? ConditionalBroadcasting.MOTION_ONLY
              : ConditionalBroadcasting.OFF;
      CloudSettingsMapping.settingsMap.get(SettingId.CONDITIONAL_BROADCASTING).write(
              settings,
              cb);

      CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_EDDYSTONE_URL)
              .write(settings, nearable.settings.eddystoneUrl);
      CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_TX_POWER).write(
              settings,
              nearable.settings.power);
      CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_INTERVAL).write(
              settings,
              nearable.settings.interval);
    }
    CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_MAJOR).write(settings, nearable.major);
    CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_MINOR).write(settings, nearable.minor);
    CloudSettingsMapping.settingsMap.get(SettingId.NEARABLE_UUID).write(settings, nearable.uuid);
    device.status = new Device.Status();
    // Voltage is boxed only when a battery level exists and is null otherwise. Firmware likewise
    // comes from settings and is null without them.
    device.status.batteryVoltage =
        nearable.batteryLevel != null
            ? Float.valueOf(nearable.batteryLevel.voltage)
            : null;
    device.status.firmwareVersion =
        (nearable.settings != null)
            ? nearable.settings.firmware
            : null;

    device.settings = settings;

    // Runs after device.settings is assigned, because cleanUp reads the settings from the device
    // itself.
    cleanUp(device);
    return device;
  }

  public static NearableInfo toNearable(Device device) {
    NearableInfo nearable = new NearableInfo();
    // Name, identifier and colour are each converted only when their source is non-null, and the
    // identifier goes back to hex text.
    nearable.name = device.shadow != null ? device.shadow.name : null;
    nearable.identifier = device.identifier != null ? device.identifier.toHexString() : null;
    nearable.color = device.color != null ? Color.fromString(device.color) : null;

    // Without device settings, nearable.settings stays null and the advertising fields, major,
    // minor and UUID are all left unset.
    if (device.settings != null) {
      nearable.settings = new NearableInfoSettings();

      // Values are taken from the first nearable advertiser
      if (device.settings.advertisers != null &&
          device.settings.advertisers.nearable != null &&
          !device.settings.advertisers.nearable.isEmpty()) {
        nearable.settings.broadcastingScheme = device.settings.advertisers.nearable.get(0).broadcastingScheme;
        nearable.settings.power = device.settings.advertisers.nearable.get(0).power;
        nearable.settings.interval = device.settings.advertisers.nearable.get(0).interval;
        // Major, minor and UUID sit on the NearableInfo itself, not in its settings, but they come
        // from the same first advertiser.
        nearable.minor = device.settings.advertisers.nearable.get(0).minor;
        nearable.major = device.settings.advertisers.nearable.get(0).major;
        nearable.uuid = device.settings.advertisers.nearable.get(0).uuid;
        nearable.settings.eddystoneUrl = device.settings.advertisers.nearable.get(0).eddystoneUrl;
      }

      if (device.settings.generalSettings != null &&
          device.settings.generalSettings.conditionalBroadcasting != null) {
        ConditionalBroadcasting conditionalBroadcasting = device.settings.generalSettings.conditionalBroadcasting;

        // Only MOTION_ONLY and OFF set the flag; any other value leaves motionOnlyEnabled at the
        // value it had when NearableInfoSettings was created.
        switch (conditionalBroadcasting) {

            case MOTION_ONLY:
                nearable.settings.motionOnlyEnabled = true;
                break;

            case OFF:
                nearable.settings.motionOnlyEnabled = false;
                break;

            default:
                break;
        }
      }
    }

    // Hardware and firmware are attached only when settings were created above, that is when
    // device.settings was non-null. Firmware is null if the device has no status.
    if (nearable.settings != null) nearable.settings.hardware = device.hardwareRevision;
    if (nearable.settings != null) nearable.settings.firmware = device.status != null ? device.status.firmwareVersion : null;

    return nearable;

  }

  /**
   * Walks both the current and the pending settings and replaces each empty advertiser list with
   * null, so afterwards an empty list and an absent one look the same. Null settings, and settings
   * without advertisers, are skipped.
   */
  private static void cleanUp(Device device) {
    for (Device.Settings s : new Device.Settings[]{device.settings, device.pendingSettings}) {
      if (s != null && s.advertisers != null) {
        if (s.advertisers.eddystoneUrl != null && s.advertisers.eddystoneUrl.isEmpty()) {
          s.advertisers.eddystoneUrl = null;
        }
        if (s.advertisers.eddystoneUid != null && s.advertisers.eddystoneUid.isEmpty()) {
          s.advertisers.eddystoneUid = null;
        }
        if (s.advertisers.eddystoneTelemetry != null && s.advertisers.eddystoneTelemetry.isEmpty()) {
          s.advertisers.eddystoneTelemetry = null;
        }
        if (s.advertisers.iBeacon != null && s.advertisers.iBeacon.isEmpty()) {
          s.advertisers.iBeacon = null;
        }
        if (s.advertisers.estimoteTelemetry != null && s.advertisers.estimoteTelemetry.isEmpty()) {
          s.advertisers.estimoteTelemetry = null;
        }
        if (s.advertisers.connectivity != null && s.advertisers.connectivity.isEmpty()) {
          s.advertisers.connectivity = null;
        }
      }
    }
  }
}
