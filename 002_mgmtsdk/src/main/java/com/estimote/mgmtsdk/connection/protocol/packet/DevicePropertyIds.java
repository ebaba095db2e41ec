/*
 * Gathers the numeric register ids as public static final PropertyId<Short> constants, so callers
 * share one definition per id instead of repeating literals; the class has no state or methods.
 * Every value is written in decimal, but the blocks line up in hexadecimal. Ids below 0x100 sit in
 * one flat block, while larger ids take their high digits from a group (0x01xx to 0x03xx, 0x10xx,
 * 0x20xx, 0x30xx, 0x80xx) and number their members from a low offset. Fields are not declared in
 * numeric order, so a new id has to be checked against the whole file for clashes, not just
 * against its neighbours.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

/**
 * Property IDs for communicating with devices.
 */
public class DevicePropertyIds {
  /**
   * Ids 0 to 5 run without gaps as 0x0000 to 0x0005, and 6 and 7 continue the same run below.
   */
  public static final PropertyId<Short> FEATURE_SET = new PropertyId<>((short) 0);

  public static final PropertyId<Short> BOOTLOADER_VERSION = new PropertyId<>((short) 1);

  public static final PropertyId<Short> APPLICATION_VERSION = new PropertyId<>((short) 2);

  public static final PropertyId<Short> HARDWARE_VERSION = new PropertyId<>((short) 3);

  public static final PropertyId<Short> BOOTLOADER_GIT_COMMIT_HASH = new PropertyId<>((short) 4);

  public static final PropertyId<Short> APPLICATION_GIT_COMMIT_HASH = new PropertyId<>((short) 5);

  /**
   * Ids 6 and 7 take a firmware image; the transfer is described at
   * com.estimote.mgmtsdk.connection.strategy.FirmwareUpdater.
   */
  public static final PropertyId<Short> FIRMWARE_IMAGE_SIZE = new PropertyId<>((short) 6);

  public static final PropertyId<Short> FIRMWARE_IMAGE_DATA = new PropertyId<>((short) 7);

  /**
   * The single-byte block starts at 128 (0x80), and 128 to 139 (0x80 to 0x8B) are contiguous,
   * although several higher ids are declared in between.
   */
  public static final PropertyId<Short> ESTIMOTE_TX_POWER = new PropertyId<>((short) 128);

  public static final PropertyId<Short> ESTIMOTE_ADVERTISING_INTERVAL = new PropertyId<>((short) 129);

  public static final PropertyId<Short> TEMPERATURE_OFFSET = new PropertyId<>((short) 130);

  public static final PropertyId<Short> FLIP_TO_SLEEP_ENABLE = new PropertyId<>((short) 131);

  /**
   * 149 is 0x95 and 158 is 0x9E; both are declared next to 131, far from their numeric place, so
   * position in the file does not show which single-byte ids are free.
   */
  public static final PropertyId<Short> MOTION_ONLY_ADVERTISING = new PropertyId<>((short) 149);
  public static final PropertyId<Short> MOTION_ONLY_ADVERTISING_DELAY = new PropertyId<>((short) 158);

  public static final PropertyId<Short> SMART_POWER_MODE_ENABLE = new PropertyId<>((short) 132);

  public static final PropertyId<Short> BATTERY_VOLTAGE_VALUE = new PropertyId<>((short) 133);

  /**
   * 153 (0x99) is declared between 133 and 134; within 128 to 161, the ids 140, 141, 150, 151,
   * 152, 157 and 159 are used by no field in this file.
   */
  public static final PropertyId<Short> BATTERY_PERCENTAGE_VALUE = new PropertyId<>((short) 153);

  public static final PropertyId<Short> TEMPERATURE_VALUE = new PropertyId<>((short) 134);

  public static final PropertyId<Short> AMBIENT_LIGHT_VALUE = new PropertyId<>((short) 135);

  public static final PropertyId<Short> DARK_TO_SLEEP_ENABLE = new PropertyId<>((short) 136);

  public static final PropertyId<Short> DARK_TO_SLEEP_THRESHOLD = new PropertyId<>((short) 137);

  public static final PropertyId<Short> MOTION_DETECTION_ENABLE = new PropertyId<>((short) 138);

  public static final PropertyId<Short> MOTION_STATE = new PropertyId<>((short) 139);

  public static final PropertyId<Short> PRESSURE_VALUE = new PropertyId<>((short) 156);

  public static final PropertyId<Short> MAGNETOMETER_CALIBRATION_DATA = new PropertyId<>((short) 142);

  public static final PropertyId<Short> UPTIME_IN_SECONDS = new PropertyId<>((short) 143);

  public static final PropertyId<Short> UTC_TIME_IN_SECONDS = new PropertyId<>((short) 144);

  public static final PropertyId<Short> ESTILOG_EVENT = new PropertyId<>((short) 147);

  public static final PropertyId<Short> ESTILOG_EVENT_COUNT = new PropertyId<>((short) 148);

  /**
   * 176 to 179 (0xB0 to 0xB3) form a run of four whose trailing number matches the low nibble; 184
   * to 186 (0xB8 to 0xBA) follow after a gap of four unused ids.
   */
  public static final PropertyId<Short> ESTIGPIO_NUMBER_0_CONFIG = new PropertyId<>((short) 176);

  public static final PropertyId<Short> ESTIGPIO_NUMBER_1_CONFIG = new PropertyId<>((short) 177);

  public static final PropertyId<Short> ESTIGPIO_NUMBER_2_CONFIG = new PropertyId<>((short) 178);

  public static final PropertyId<Short> ESTIGPIO_NUMBER_3_CONFIG = new PropertyId<>((short) 179);

  public static final PropertyId<Short> ESTIGPIO_PORT_DATA = new PropertyId<>((short) 184);

  public static final PropertyId<Short> ESTIGPIO_INTERRUPT_ENABLE = new PropertyId<>((short) 185);

  public static final PropertyId<Short> REFLECT_GPIO_0_STATE_ON_LED = new PropertyId<>((short) 186);

  /**
   * 160 and 161 are 0xA0 and 0xA1, the only ids in that row of the single-byte block.
   */
  public static final PropertyId<Short> NEARABLES_SCAN_ENABLE = new PropertyId<>((short) 160);

  public static final PropertyId<Short> SCAN_NEARABLES_RESULT = new PropertyId<>((short) 161);

  public static final PropertyId<Short> SCHEDULED_ADVERTISING_ENABLE = new PropertyId<>((short) 145);

  public static final PropertyId<Short> SCHEDULED_ADVERTISING_PERIOD = new PropertyId<>((short) 146);

  /**
   * Each generic advertiser instance gets its own 0x100 block: instance 0 starts at 256 (0x100), 1
   * at 512 (0x200) and 2 at 768 (0x300). Each uses the same four offsets, 0 for enable, 1 for tx
   * power, 2 for interval and 3 for data, so instance 2's data id is 768 + 3 = 771 (0x303).
   */
  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new PropertyId<>((short) 256);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new PropertyId<>((short) 257);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new PropertyId<>((short) 258);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new PropertyId<>((short) 259);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new PropertyId<>((short) 512);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new PropertyId<>((short) 513);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new PropertyId<>((short) 514);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new PropertyId<>((short) 515);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new PropertyId<>((short) 768);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new PropertyId<>((short) 769);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new PropertyId<>((short) 770);

  public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new PropertyId<>((short) 771);

  /**
   * The 0x10xx group starts at 4096 (0x1000), and 4096 to 4110 (0x1000 to 0x100E) form one
   * contiguous run shared by the uid, url, tlm and eid entries.
   */
  public static final PropertyId<Short> EDDYSTONE_MAC = new PropertyId<>((short) 4096);

  public static final PropertyId<Short> EDDYSTONE_TX_POWER = new PropertyId<>((short) 4097);

  public static final PropertyId<Short> EDDYSTONE_UID_ENABLE = new PropertyId<>((short) 4098);

  public static final PropertyId<Short> EDDYSTONE_UID_ADVERTISING_INTERVAL = new PropertyId<>((short) 4099);

  public static final PropertyId<Short> EDDYSTONE_UID_NAMESPACE_ID = new PropertyId<>((short) 4100);

  public static final PropertyId<Short> EDDYSTONE_UID_INSTANCE_ID = new PropertyId<>((short) 4101);

  /**
   * The per-frame tx power ids sit apart at 4112 to 4115 (0x1010 to 0x1013), uid, url, tlm and eid
   * in that order, and are declared next to their frames; 4111 (0x100F) is not used here.
   */
  public static final PropertyId<Short> EDDYSTONE_UID_TX_POWER = new PropertyId<>((short) 4112);

  public static final PropertyId<Short> EDDYSTONE_URL_ENABLE = new PropertyId<>((short) 4102);

  public static final PropertyId<Short> EDDYSTONE_URL_ADVERTISING_INTERVAL = new PropertyId<>((short) 4103);

  public static final PropertyId<Short> EDDYSTONE_URL_DATA = new PropertyId<>((short) 4104);

  public static final PropertyId<Short> EDDYSTONE_URL_TX_POWER = new PropertyId<>((short) 4113);

  public static final PropertyId<Short> EDDYSTONE_TLM_ENABLE = new PropertyId<>((short) 4105);

  public static final PropertyId<Short> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new PropertyId<>((short) 4106);

  public static final PropertyId<Short> EDDYSTONE_TLM_TX_POWER = new PropertyId<>((short) 4114);

  public static final PropertyId<Short> EDDYSTONE_EID_ENABLE = new PropertyId<>((short) 4107);

  public static final PropertyId<Short> EDDYSTONE_EID_ADVERTISING_INTERVAL = new PropertyId<>((short) 4108);

  public static final PropertyId<Short> EDDYSTONE_EID_IDENTITY_KEY = new PropertyId<>((short) 4109);

  public static final PropertyId<Short> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 4110);

  public static final PropertyId<Short> EDDYSTONE_EID_TX_POWER = new PropertyId<>((short) 4115);

  /**
   * The 0x20xx group runs from 8192 to 8199 (0x2000 to 0x2007) without gaps.
   */
  public static final PropertyId<Short> IBEACON_MAC = new PropertyId<>((short) 8192);

  public static final PropertyId<Short> IBEACON_TX_POWER = new PropertyId<>((short) 8193);

  public static final PropertyId<Short> IBEACON_ENABLE = new PropertyId<>((short) 8194);

  public static final PropertyId<Short> IBEACON_ADVERTISING_INTERVAL = new PropertyId<>((short) 8195);

  public static final PropertyId<Short> IBEACON_UUID = new PropertyId<>((short) 8196);

  public static final PropertyId<Short> IBEACON_MOTION_UUID = new PropertyId<>((short) 8197);

  public static final PropertyId<Short> IBEACON_MAJOR = new PropertyId<>((short) 8198);

  public static final PropertyId<Short> IBEACON_MINOR = new PropertyId<>((short) 8199);

  /**
   * 8207 to 8209 are 0x200F to 0x2011, which leaves 8200 to 8206 (0x2008 to 0x200E) unused in this
   * file.
   */
  public static final PropertyId<Short> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 8207);

  public static final PropertyId<Short> IBEACON_SECURE_UUID_ENABLE = new PropertyId<>((short) 8208);

  public static final PropertyId<Short> IBEACON_MOTION_UUID_ENABLE = new PropertyId<>((short) 8209);

  /**
   * The 0x30xx group is split into sub-blocks starting at 0x3000 (12288), 0x3010 (12304), 0x3020
   * (12320), 0x3040 (12352) and 0x3080 (12416). The first two share offsets 0 to 3, so
   * TELEMETRY_EN is 0x3010 + 2 = 12306.
   */
  public static final PropertyId<Short> INDOOR_MAC = new PropertyId<>((short) 12288);

  public static final PropertyId<Short> INDOOR_TX_POWER = new PropertyId<>((short) 12289);

  public static final PropertyId<Short> INDOOR_EN = new PropertyId<>((short) 12290);

  public static final PropertyId<Short> INDOOR_ADVERTISING_INTERVAL = new PropertyId<>((short) 12291);

  public static final PropertyId<Short> TELEMETRY_MAC = new PropertyId<>((short) 12304);

  public static final PropertyId<Short> TELEMETRY_TX_POWER = new PropertyId<>((short) 12305);

  public static final PropertyId<Short> TELEMETRY_EN = new PropertyId<>((short) 12306);

  public static final PropertyId<Short> TELEMETRY_ADVERTISING_INTERVAL = new PropertyId<>((short) 12307);

  /**
   * 32768 is above Short.MAX_VALUE (32767), so the cast wraps and the stored short is -32768,
   * keeping the 16-bit pattern 0x8000. The next five ids likewise hold -32767 to -32763 (0x8001 to
   * 0x8005), and widening them to int gives negative numbers unless the value is masked with
   * 0xFFFF.
   */
  public static final PropertyId<Short> REMOTE_CHECKS_CURRENT_AUTH_LEVEL = new PropertyId<>((short) 32768);

  public static final PropertyId<Short> REMOTE_SENDS_AUTH_LEVEL_REQUEST = new PropertyId<>((short) 32769);

  public static final PropertyId<Short> REMOTE_GETS_LOCAL_CHALLENGE = new PropertyId<>((short) 32770);

  public static final PropertyId<Short> REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE = new PropertyId<>((short) 32771);

  public static final PropertyId<Short> REMOTE_SENDS_REM_CHALLENGE = new PropertyId<>((short) 32772);

  public static final PropertyId<Short> REMOTE_GETS_REM_CHALLENGE_RESPONSE = new PropertyId<>((short) 32773);

  /**
   * 4128 to 4130 (0x1020 to 0x1022) belong to the 0x10xx range but are declared here, after the
   * 0x80xx ids.
   */
  public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new PropertyId<>((short) 4128);

  public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new PropertyId<>((short) 4129);

  public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new PropertyId<>((short) 4130);

  /**
   * 192 to 195 (0xC0 to 0xC3) number their records 1 to 4, so record n has id 191 + n.
   */
  public static final PropertyId<Short> NFC_DATA_RECORD_1 = new PropertyId<>((short) 192);

  public static final PropertyId<Short> NFC_DATA_RECORD_2 = new PropertyId<>((short) 193);

  public static final PropertyId<Short> NFC_DATA_RECORD_3 = new PropertyId<>((short) 194);

  public static final PropertyId<Short> NFC_DATA_RECORD_4 = new PropertyId<>((short) 195);

  /**
   * 154 and 155 (0x9A, 0x9B) fill part of the single-byte gap between 153 and 156.
   */
  public static final PropertyId<Short> SHAKE_TO_CONFIGURE_ENABLE = new PropertyId<>((short) 154);

  public static final PropertyId<Short> AUTOCONNECT_ENABLE = new PropertyId<>((short) 155);

  /**
   * 12320 to 12326 (0x3020 to 0x3026) are contiguous.
   */
  public static final PropertyId<Short> LINK_NETWORK_MAC = new PropertyId<>((short) 12320);

  public static final PropertyId<Short> LINK_NETWORK_TX_POWER = new PropertyId<>((short) 12321);

  public static final PropertyId<Short> LINK_NETWORK_ENABLE = new PropertyId<>((short) 12322);

  public static final PropertyId<Short> LINK_NETWORK_ADVERTISING_INTERVAL = new PropertyId<>((short) 12323);

  public static final PropertyId<Short> LINK_NETWORK_MEASUREMENT_PERIOD = new PropertyId<>((short) 12324);

  public static final PropertyId<Short> LINK_NETWORK_DOMAIN_NAME = new PropertyId<>((short) 12325);

  public static final PropertyId<Short> LINK_NETWORK_LINK_ID = new PropertyId<>((short) 12326);

  /**
   * 12352 to 12357 (0x3040 to 0x3045) are contiguous.
   */
  public static final PropertyId<Short> ESTISTORAGE_CMD = new PropertyId<>((short) 12352);

  public static final PropertyId<Short> ESTISTORAGE_SIZE = new PropertyId<>((short) 12353);

  public static final PropertyId<Short> ESTISTORAGE_MAX_SIZE = new PropertyId<>((short) 12354);

  public static final PropertyId<Short> ESTISTORAGE_POINTER_POSITION = new PropertyId<>((short) 12355);

  public static final PropertyId<Short> ESTISTORAGE_DATA_CHUNK = new PropertyId<>((short) 12356);

  public static final PropertyId<Short> ESTISTORAGE_DATA_TYPE = new PropertyId<>((short) 12357);

  /**
   * The 0x3080 run starts with tx power at 12416 (0x3080), even though enable at 12417 (0x3081) is
   * declared first. The run continues without gaps through 12429 (0x308D), including the command
   * and report ids declared below.
   */
  public static final PropertyId<Short> MESH_ENABLE = new PropertyId<>((short) 12417);

  public static final PropertyId<Short> MESH_TX_POWER = new PropertyId<>((short) 12416);

  public static final PropertyId<Short> MESH_ADVERTISING_INTERVAL = new PropertyId<>((short) 12418);

  public static final PropertyId<Short> MESH_NET_ID = new PropertyId<>((short) 12419);

  public static final PropertyId<Short> MESH_SETTINGS_VERSION = new PropertyId<>((short) 12420);

  public static final PropertyId<Short> MESH_NET_KEY = new PropertyId<>((short) 12421);

  public static final PropertyId<Short> MESH_HOP_COUNT = new PropertyId<>((short) 12422);

  public static final PropertyId<Short> MESH_SETTINGS_LIST = new PropertyId<>((short) 12423);

  public static final PropertyId<Short> MESH_FIRMWARE_SYNC_ENABLE = new PropertyId<>((short) 12424);

  public static final PropertyId<Short> MESH_FIRMWARE_PROPAGATE_CMD = new PropertyId<>((short) 12425);

  public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_MAX_SIZE = new PropertyId<>((short) 12426);

  public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_DATA = new PropertyId<>((short) 12427);

  /**
   * 12488 is 0x30C8, well outside the 0x3080 run it is declared among.
   */
  public static final PropertyId<Short> REG_ID_START_UWB_COMMAND = new PropertyId<>((short) 12488);

  /**
   * 12428 (0x308C) and 12429 (0x308D) close the 0x3080 run, directly after 12427.
   */
  public static final PropertyId<Short> PREPARE_MESH_REPORT_COMMAND = new PropertyId<>((short) 12428);

  public static final PropertyId<Short> MESH_REPPORT_DATA = new PropertyId<>((short) 12429);

}
