/*
 * Each constant pairs a register id with the exact value length a request carries, both read
 * through public final fields.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

/**
 * Registers of a nearable: the id and the value length in bytes sent in each request. Ids and
 * lengths are invented for this SDK and its device stand-ins. Every value written must fit its
 * length: MOTION_ONLY_ADV_EN, MODE_SEL and TX_POWER hold 1 byte, ADV_INT, MAJOR and MINOR 2,
 * APP_SOFTWARE_VERSION 3, PUUID 16, EDDY_URL 19 (a length byte and an Eddystone-URL of up to 18
 * bytes), HARDWARE_REVISION 16 and the two commit hashes 8 (text, padded with zeros). AUTH_SEED
 * and AUTH_VECTOR go to their own characteristics, so their id and length are never sent.
 */
public enum NearableProperty {
  /**
   * Both share id 0x00 and length 0, so code must tell them apart by constant, never by id.
   */
  AUTH_SEED(0x00, 0),
  AUTH_VECTOR(0x00, 0),
  APP_SOFTWARE_VERSION(0x01, 3),
  HARDWARE_REVISION(0x02, 16),
  APP_COMMIT_HASH(0x03, 8),
  BOOT_COMMIT_HASH(0x04, 8),
  MOTION_ONLY_ADV_EN(0x10, 1),
  MODE_SEL(0x11, 1),
  ADV_INT(0x12, 2),
  TX_POWER(0x13, 1),
  EDDY_URL(0x14, 19),
  MAJOR(0x15, 2),
  MINOR(0x16, 2),
  PUUID(0x17, 16);

  public final short id;
  public final int length;

  NearableProperty(int id, int length) {
    // Ids are narrowed to short; all are at most 0x17, so the cast keeps them unchanged.
    this.id = (short) id;
    this.length = length;
  }
}
