/*
 * Runs a read, push, apply, push sequence for one device, each step started from the previous
 * step's callback. sync creates a Run that owns all per-sync state: the settings gathered so far,
 * two iterators over the mapping, the record's pending settings and whether anything was written.
 * Each Run is new, so two syncs on one engine keep separate state. The engine itself holds only
 * the connection and a setting builder over its own link.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearableToDeviceAdapter;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the settings of one connected device in step with the device's cloud record. There is
 * one per connection; setting write handlers receive it to mirror what they write.
 *
 * <p>{@link #sync} reads every setting of {@link CloudSettingsMapping#settingsMap} that the
 * device's firmware has, as the settings API reads it (through the descriptors of the protocol
 * in use); a setting the device answers INVALID_REGISTER_ID for, or reads as null, is left out.
 * It pushes them to the cloud record with {@link InternalEstimoteCloud#synchronizeDeviceSettings}.
 * Then it writes to the device, in the map's order, each setting the record's
 * {@code pendingSettings} holds and the firmware has, and pushes the settings again with those
 * values. The cloud clears a pending value once the record's settings hold the same value, so the
 * second push tells it what was applied. For a nearable the pushed record first goes through
 * {@link NearableToDeviceAdapter} ({@code toNearable}, then {@code toDevice}), so that it holds
 * what a nearable's cloud record holds. The first failure ends the sync: cloud errors as
 * {@link DeviceConnectionException#fromCloudException} maps them, device errors as they are.
 */
public class CloudSyncEngine {

  private final DeviceConnectionInternal connection;
  private final DeviceSettingBuilder settings;

  public CloudSyncEngine(DeviceConnectionInternal connection) {
    this.connection = connection;
    settings = new DeviceSettingBuilder(new DeviceConnectionInternalLink(connection));
  }

  public void sync(DeviceConnection.SyncSettingsCallback callback) {
    if (connection.isConnected()) {
      new Run(callback).readNext();
    } else {
      // Fails before any read, so nothing is pushed to the cloud.
      callback.onError(new NotConnectedException(connection.getDevice()));
    }
  }

  /**
   * One sync, one step at a time.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private class Run {
    private final DeviceConnection.SyncSettingsCallback callback;
    // Filled by the reads and then by successful writes; each push sends it.
    private final Device.Settings deviceSettings = new Device.Settings();
    private final Iterator<Map.Entry<SettingId, CloudSettingsMapping.Accessor>> reads =
        CloudSettingsMapping.settingsMap.entrySet().iterator();
    // Created only after the first push, so applyNext never runs while it is null.
    private Iterator<Map.Entry<SettingId, CloudSettingsMapping.Accessor>> writes;
    // Null until the first push succeeds, and also when the record has nothing pending; null skips
    // every write.
    private Device.Settings pending;
    // Set by the first successful write, and decides whether a second push happens.
    private boolean applied;

    Run(DeviceConnection.SyncSettingsCallback callback) {
      this.callback = callback;
    }

    void readNext() {
      // Skips settings the firmware lacks synchronously, and returns after starting one read whose
      // callback calls readNext again. This keeps a single read in flight and the reads in map
      // order.
      while (reads.hasNext()) {
        final Map.Entry<SettingId, CloudSettingsMapping.Accessor> entry = reads.next();
        if (connection.isSettingAvailable(entry.getKey())) {
          settings.newBuilder(entry.getKey()).build().get(new SettingCallback() {
            @Override public void onSuccess(Object value) {
              // A null value leaves the entry out of the record instead of writing null into it.
              if (value != null) {
                entry.getValue().write(deviceSettings, value);
              }
              readNext();
            }

            @Override public void onFailure(DeviceConnectionException exception) {
              // Only INVALID_REGISTER_ID is skipped, as a register this device lacks; any other
              // error stops the sync without a push.
              if (exception instanceof OperationException && ((OperationException) exception).getError()
                  == Packet.StatusType.INVALID_REGISTER_ID) {
                readNext();
              } else {
                callback.onError(exception);
              }
            }
          });
          return;
        }
      }
      push(new Runnable() {
        @Override public void run() {
          // A new iterator over the same map, so writes follow the order of the reads.
          writes = CloudSettingsMapping.settingsMap.entrySet().iterator();
          applyNext();
        }
      });
    }

    void applyNext() {
      while (pending != null && writes.hasNext()) {
        final Map.Entry<SettingId, CloudSettingsMapping.Accessor> entry = writes.next();
        final Object value = pendingValue(entry.getValue());
        // A setting with no pending value, or one this firmware lacks, is passed over without a
        // device write.
        if (value != null && connection.isSettingAvailable(entry.getKey())) {
          settings.newBuilder(entry.getKey()).build().set(value, new SettingCallback() {
            @Override public void onSuccess(Object written) {
              // Records the pending value, not the callback's argument, so the second push sends
              // exactly what the cloud asked for.
              entry.getValue().write(deviceSettings, value);
              applied = true;
              applyNext();
            }

            @Override public void onFailure(DeviceConnectionException exception) {
              callback.onError(exception);
            }
          });
          return;
        }
      }
      // If nothing was written there is nothing new to report, and the sync ends after one push.
      if (applied) {
        push(new Runnable() {
          @Override public void run() {
            callback.onSuccess();
          }
        });
      } else {
        callback.onSuccess();
      }
    }

    /**
     * The value the pending settings hold for the accessor, or null. The accessors read a path
     * they expect to be there; a pending record holds only what is to change.
     */
    private Object pendingValue(CloudSettingsMapping.Accessor accessor) {
      try {
        // Example: when pending holds one changed field, the accessor for any other field may meet
        // a null object or a short list on its path; either means nothing is pending for it.
        return accessor.read(pending);
      } catch (NullPointerException | IndexOutOfBoundsException e) {
        return null;
      }
    }

    /**
     * Pushes the device's settings, keeps the record's pending settings, then runs {@code next}.
     */
    private void push(final Runnable next) {
      Device device = new Device();
      device.identifier = connection.getDevice().deviceId;
      device.settings = deviceSettings;
      if (connection.getDevice().type == DeviceType.NEARABLE) {
        // Round trip through the nearable form, which reshapes the record before it is sent.
        device = NearableToDeviceAdapter.toDevice(NearableToDeviceAdapter.toNearable(device));
      }
      InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {
        @Override public void success(Device record) {
          pending = record.pendingSettings;
          next.run();
        }

        @Override public void failure(EstimoteCloudException e) {
          callback.onError(DeviceConnectionException.fromCloudException(connection.getDevice().deviceId, e));
        }
      });
    }
  }
}
