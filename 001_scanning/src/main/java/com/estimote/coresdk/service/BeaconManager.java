/*
 * connect builds the engine: a HandlerAlarmManager, a ThreadedHandler and a ScanningModule
 * configured with DISCOVERY_PARAMS, with DiscoveryListener receiving its events. Each scan result
 * goes through ConfigurableDeviceParser into the devices map. At the end of each cycle, the map is
 * copied, cleared and handed to the listener. The discovering flag, checked under the map's lock,
 * keeps results from a stopped discovery out. The required order is connect, then start, then
 * stop.
 */
package com.estimote.coresdk.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanSettingsFactory;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.module.ScanningModule;
import com.estimote.coresdk.scanning.module.ScanningModuleFactory;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.HandlerAlarmManager;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds configurable devices nearby. {@link #connect(ServiceReadyCallback)} readies the scanning
 * engine; then discovery, once started, scans in cycles and hands the listener, at the end of
 * each cycle that saw any, the devices of that cycle as one list (each device once, as last
 * seen), on the scanning thread, until it is stopped.
 */
public class BeaconManager {

  /**
   * Told when the manager is ready for discovery.
   */
  public interface ServiceReadyCallback {
    void onServiceReady();
  }

  /**
   * Gets the configurable devices found in one scan cycle.
   */
  public interface ConfigurableDevicesListener {
    void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices);
  }

  /**
   * Scans of 5 s, 2 s apart: scans start 7 s apart, fewer than Android's limit of 5 starts in
   * 30 s. Results come at once (not batched), and only those with data under the company id of
   * configurable devices.
   */
  private static final EstimoteScanParams DISCOVERY_PARAMS = new EstimoteScanParams(
      new ScanPeriodData(5000, 2000), ScanType.FOREGROUND, true,
      new FilterList(ConfigurableDeviceParser.COMPANY_ID), new EstimoteScanSettingsFactory());

  private final Context context;
  private final SystemTime systemTime = new SystemTime();
  /**
   * The devices of the running cycle by id, in the order first seen.
   */
  private final Map<DeviceId, ConfigurableDevice> devices = new LinkedHashMap<>();
  /**
   * Null until connect is called, and created only once, under the instance lock.
   */
  private ScanningModule scanningModule;
  /**
   * Volatile because it is set from the app's thread and read on the scanning thread.
   */
  private volatile ConfigurableDevicesListener listener;
  /**
   * Set to false before stopping, so any result that arrives while the scanner is stopping is
   * dropped in onLeScan.
   */
  private volatile boolean discovering;

  public BeaconManager(Context context) {
    this.context = context;
  }

  /**
   * Readies the scanning engine on the first call and calls back at once on this and every later
   * call.
   */
  public void connect(ServiceReadyCallback callback) {
    // Locking here means two concurrent first calls still build only one module.
    synchronized (this) {
      if (scanningModule == null) {
        HandlerAlarmManager alarmManager = new HandlerAlarmManager();
        scanningModule = new ScanningModuleFactory().create(context, new ThreadedHandler(),
            systemTime, alarmManager, DISCOVERY_PARAMS, new BluetoothAdapterFactory(),
            new BluetoothScanSchedulerFactory());
        // The factory needs the alarm manager and the alarm manager needs the module to wake, so
        // the link is made after creation and before any scan starts.
        alarmManager.setScanningModule(scanningModule);
        scanningModule.setListener(new DiscoveryListener());
      }
    }
    // Called synchronously on the caller's thread, outside the lock.
    callback.onServiceReady();
  }

  /**
   * Replaces the listener given before, if any.
   */
  public void setConfigurableDevicesListener(ConfigurableDevicesListener listener) {
    this.listener = listener;
  }

  /**
   * Starts discovery, after {@link #connect(ServiceReadyCallback)}; again after a stop too.
   */
  public synchronized void startConfigurableDevicesDiscovery() {
    // Clearing first keeps devices from an earlier run out of the first cycle. Setting discovering
    // before the start means results from the first scan are kept. scanningModule is set only by
    // connect.
    clearDevices();
    discovering = true;
    scanningModule.startScanning(DISCOVERY_PARAMS);
  }

  /**
   * Stops discovery; nothing reaches the listener after it. A second call does nothing.
   */
  public synchronized void stopConfigurableDevicesDiscovery() {
    discovering = false;
    if (scanningModule != null) {
      // The null check lets a stop before connect just reset the flag and the map.
      scanningModule.stopScanning();
    }
    // Clearing after the stop removes results that were accepted before discovering turned false.
    clearDevices();
  }

  private void clearDevices() {
    // The map is cleared from the app's thread and filled on the scanning thread, so every access
    // locks on it.
    synchronized (devices) {
      devices.clear();
    }
  }

  private class DiscoveryListener implements ScanningModule.Listener {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
      // The time comes from the manager's clock, not from the scan's timestamp argument. parse
      // returns null for any advertisement that is not from a configurable device.
      ConfigurableDevice configurableDevice = ConfigurableDeviceParser.parse(device.getAddress(),
          rssi, scanRecord, new Date(systemTime.getCurrentEpochTime()));
      if (configurableDevice == null) {
        return;
      }
      synchronized (devices) {
        if (discovering) {
          // The map is keyed by device id, so a repeat replaces the stored device but keeps its
          // first position. For example, seeing A, then B, then A again reports A (last seen)
          // before B.
          devices.put(configurableDevice.deviceId, configurableDevice);
        }
      }
    }

    @Override
    public void onScanCycleCompleted() {
      List<ConfigurableDevice> found;
      synchronized (devices) {
        // Copying and clearing under the lock lets the listener run outside it, with a list the
        // scanner no longer changes.
        found = new ArrayList<>(devices.values());
        devices.clear();
      }
      // The listener is read once, so setting a new one concurrently cannot change it between the
      // check and the call.
      ConfigurableDevicesListener current = listener;
      // Cycles that found nothing are not reported.
      if (discovering && current != null && !found.isEmpty()) {
        current.onConfigurableDevicesFound(found);
      }
    }

    @Override
    public void onError(int errorCode) {
      // Callers have no error path; a scan that fails to deliver ends in their timeout.
      L.e("Configurable devices discovery: scan error " + errorCode);
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onScanStopped() {
    }
  }
}
