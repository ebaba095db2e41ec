/*
 * Stands in for a configurable Bluetooth LE device (a beacon or a nearable) as a scanning phone
 * hears it: it advertises through Robolectric's shadow of the platform LE scanner, in the layout
 * that com.estimote.coresdk.service.ConfigurableDeviceParser documents. Test code only.
 */
package com.estimote.standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;

import org.robolectric.RuntimeEnvironment;

/**
 * One device: its id, kind, versions ("major.minor.patch"), MAC address ("AA:BB:CC:DD:EE:FF"),
 * flags and the signal strength a scan hears it at. Subclasses add what a connection needs.
 */
public class StandInDevice {

  public final DeviceId deviceId;
  public final DeviceType type;
  public final String macAddress;
  public String appVersion;
  public String bootloaderVersion;
  public boolean shaken;
  public boolean close;
  public int rssi = -60;

  public StandInDevice(String deviceIdHex, DeviceType type, String macAddress, String appVersion,
      String bootloaderVersion) {
    this.deviceId = DeviceId.fromString(deviceIdHex);
    this.type = type;
    this.macAddress = macAddress;
    this.appVersion = appVersion;
    this.bootloaderVersion = bootloaderVersion;
  }

  /**
   * @return the advertisement of the device as it is now: one manufacturer specific data
   *     structure under company id 0xFFFF
   */
  public byte[] advertisement() {
    byte[] bytes = new byte[29];
    bytes[0] = 28;
    bytes[1] = (byte) 0xFF;
    bytes[2] = (byte) 0xFF;
    bytes[3] = (byte) 0xFF;
    bytes[4] = 0x01;
    System.arraycopy(deviceId.toBytes(), 0, bytes, 5, 16);
    bytes[21] = (byte) type.ordinal();
    putVersion(appVersion, bytes, 22);
    putVersion(bootloaderVersion, bytes, 25);
    bytes[28] = (byte) ((shaken ? 1 : 0) | (close ? 2 : 0));
    return bytes;
  }

  /**
   * Makes every LE scan started from now on hear the device's advertisement as it is now, once
   * at its start (the shadow keeps results and delivers them that way).
   */
  public void advertise() {
    advertise(advertisement());
  }

  /**
   * As {@link #advertise()}, with any advertisement bytes from this device's address.
   */
  public void advertise(byte[] advertisement) {
    BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
        .getSystemService(BluetoothManager.class).getAdapter();
    // The result keeps the rssi and the time of this call, and every later scan hears it with
    // those same values, however long after they start. On a phone, each scan result holds the
    // signal strength and the time at which that advertisement was heard.
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
        adapter.getRemoteDevice(macAddress), ScanRecord.parseFromBytes(advertisement), rssi,
        SystemClock.elapsedRealtimeNanos()));
  }

  private static void putVersion(String version, byte[] bytes, int offset) {
    String[] parts = version.split("\\.");
    for (int i = 0; i < 3; i++) {
      bytes[offset + i] = (byte) Integer.parseInt(parts[i]);
    }
  }
}
