/*
 * Runs one device's connection as a chain of callbacks: connect creates a BlueRock, chooseProtocol
 * picks a protocol from the discovered services, authenticate runs the matching authenticator, and
 * readFirmware stores the version before reporting success. The current BlueRock doubles as the
 * token of the attempt, so a callback from a rock that is no longer current is dropped, and
 * release clears it together with the protocol, descriptors, firmware and operation queue.
 * Property and RSSI operations pass through enqueue, startNext and finish, which keep at most one
 * in flight and post every start and timeout on the main looper.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceAuthenticationException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.common.exceptions.TimeoutOperationException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedDeviceException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablePropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesProtocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketPropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketProtocol;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;

/**
 * The GATT connection to one device, reusable after {@link #close}.
 *
 * <p>{@link #connect} connects, discovers the services, takes the packet protocol if the device
 * has its service, else the nearables protocol, authenticates (cloud challenge for packet
 * devices, local handshake for nearables), reads the firmware version that
 * {@link #isSettingAvailable} compares against, and only then reports
 * {@link DeviceConnectionCallback#onConnected}. A failure on the way closes the connection and
 * reports {@link DeviceConnectionCallback#onConnectionFailed}: {@link UnsupportedDeviceException}
 * when no protocol fits, {@link BluetoothException} when the link fails,
 * {@link DeviceAuthenticationException} (or the cloud's error as
 * {@link DeviceConnectionException#fromCloudException} maps it) when authentication fails.
 * {@link #close}, or the link dropping once connected, reports
 * {@link DeviceConnectionCallback#onDisconnected}.
 *
 * <p>Property reads and writes and RSSI reads run one at a time, in the order they were asked
 * for, from the moment the protocol is chosen (the authenticators use them). Each gets its answer
 * within {@link #OPERATION_TIMEOUT_MS} or fails with {@link TimeoutOperationException}; a late
 * answer is dropped. Without a protocol, or when the connection closes first, they fail with
 * {@link NotConnectedException}. Callbacks arrive on the main thread.
 */
public class DeviceConnectionInternal {

  /**
   * Counted from when the operation starts, not when it is queued, so one waiting behind others
   * can take longer in all.
   */
  static final long OPERATION_TIMEOUT_MS = 10000;

  private final Context context;
  private final ConfigurableDevice device;
  private final CloudSyncEngine cloudSyncEngine = new CloudSyncEngine(this);
  private final FirmwareUpdater firmwareUpdater = new FirmwareUpdater(this);
  /**
   * Starts, timeouts and next-step posts all run here, so they happen on the main thread in the
   * order posted.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Operations waiting to start, oldest first; the one running is held in current, not here.
   */
  private final Queue<Operation> operations = new LinkedList<>();
  private DeviceConnectionCallback callback;
  /**
   * Non-null from connect until release; besides the link it marks the live attempt, so callbacks
   * compare their own rock with it to drop results of an ended attempt.
   */
  private BlueRock blueRock;
  /**
   * Set as soon as a protocol accepts the services, before authentication, so the authenticators'
   * reads and writes are let into the queue.
   */
  private Protocol protocol;
  private List<? extends PropertyDescriptor> descriptors;
  private Version firmware;
  /**
   * True only after the firmware read succeeds; it decides whether a dropped link is a disconnect
   * or a failed attempt.
   */
  private boolean connected;
  private Operation current;
  /**
   * One reusable instance; extra posts of it do nothing more, because startNext does nothing while
   * an operation runs or the queue is empty.
   */
  private final Runnable startNext = new Runnable() {
    @Override public void run() {
      startNext();
    }
  };

  public DeviceConnectionInternal(Context context, ConfigurableDevice device) {
    this.context = context;
    this.device = device;
  }

  void setCallback(DeviceConnectionCallback callback) {
    this.callback = callback;
  }

  public ConfigurableDevice getDevice() {
    return device;
  }

  public CloudSyncEngine getCloudSyncEngine() {
    return cloudSyncEngine;
  }

  public boolean isConnected() {
    return connected;
  }

  /**
   * Starts connecting; does nothing while connecting or connected.
   */
  public void connect() {
    // blueRock is set below before the link answers, so a second call during an attempt also
    // returns here.
    if (blueRock != null) {
      return;
    }
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // getRemoteDevice accepts only the upper-case, colon-separated form, which address() builds.
    final BlueRock rock = new BlueRock(context, manager.getAdapter().getRemoteDevice(address()));
    blueRock = rock;
    rock.connect(new BlueRock.ConnectionCallback() {
      @Override public void onConnected(List<BluetoothGattService> services) {
        chooseProtocol(rock, services);
      }

      @Override public void onDisconnected(int gattStatus) {
        // A drop before connected ends the attempt through fail, which reports onConnectionFailed
        // with the GATT status, or nothing if the attempt has already ended.
        if (connected) {
          release();
          reportDisconnected();
        } else {
          fail(rock, new BluetoothException(GattError.fromStatus(gattStatus), gattStatus));
        }
      }
    });
  }

  /**
   * Ends the connection or the attempt, with {@link DeviceConnectionCallback#onDisconnected}.
   * Does nothing when there is none.
   */
  public void close() {
    if (blueRock != null) {
      // Released before reporting, so pending operations fail first and the callback sees
      // isConnected false and can call connect again.
      release();
      reportDisconnected();
    }
  }

  public void readProperty(final PropertyId<?> property, final Protocol.ReadCallback callback) {
    enqueue(new Operation() {
      @Override void start() {
        protocol.readProperty(blueRock, property, new Protocol.ReadCallback() {
          @Override public void onSuccess(byte[] data) {
            // finish returns false for an answer after a timeout or release, which have already
            // answered the caller, so this result is dropped.
            if (finish(self())) {
              callback.onSuccess(data);
            }
          }

          @Override public void onFailure(DeviceConnectionException exception) {
            if (finish(self())) {
              callback.onFailure(exception);
            }
          }
        });
      }

      // Used by timeout, release and enqueue, which have already taken the operation off the
      // queue, so it reports without finish.
      @Override void fail(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * The status set of the protocol's answer reaches the callback as it is.
   */
  public void writeProperty(final PropertyId<?> property, final byte[] data,
                            final Protocol.WriteCallback callback) {
    enqueue(new Operation() {
      @Override void start() {
        protocol.writeProperty(blueRock, property, data, new Protocol.WriteCallback() {
          @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
            if (finish(self())) {
              callback.onSuccess(chunkStatuses);
            }
          }

          @Override public void onFailure(DeviceConnectionException exception) {
            if (finish(self())) {
              callback.onFailure(exception);
            }
          }
        });
      }

      @Override void fail(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Reads the signal strength of the link, in dBm.
   */
  public void readRssi(final SettingCallback<Integer> callback) {
    enqueue(new Operation() {
      @Override void start() {
        // The RSSI read goes to the link directly, not through the protocol, but still waits its
        // turn and needs a chosen protocol to be queued.
        blueRock.readRemoteRssi(new BlueRock.OperationCallback<Integer>() {
          @Override public void onSuccess(Integer rssi) {
            if (finish(self())) {
              callback.onSuccess(rssi);
            }
          }

          @Override public void onFailure(GattError error, int gattStatus) {
            if (finish(self())) {
              callback.onFailure(new BluetoothException(error, gattStatus));
            }
          }
        });
      }

      @Override void fail(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Installs the newest firmware the cloud holds for the device, if it is newer; see
   * {@link FirmwareUpdater}.
   */
  public void updateDevice(DeviceConnection.FirmwareUpdateCallback callback) {
    firmwareUpdater.update(callback);
  }

  public void checkForFirmwareUpdate(DeviceConnection.CheckFirmwareCallback callback) {
    firmwareUpdater.check(callback);
  }

  /**
   * Syncs the device's settings with its cloud record; see {@link CloudSyncEngine}.
   */
  public void syncSettings(DeviceConnection.SyncSettingsCallback callback) {
    cloudSyncEngine.sync(callback);
  }

  /**
   * @return the descriptor of the setting in the protocol in use, or null when the protocol has
   *     none for it or none is in use
   */
  @SuppressWarnings("unchecked")
  public <T> PropertyDescriptor<T> getDescriptor(SettingId<T> settingId) {
    if (descriptors != null) {
      for (PropertyDescriptor descriptor : descriptors) {
        // Setting ids are matched by identity, so only the SettingId instances themselves find a
        // descriptor.
        if (descriptor.settingId == settingId) {
          return descriptor;
        }
      }
    }
    return null;
  }

  /**
   * @return whether the protocol in use has the setting and the device's firmware is at least the
   *     version the setting came with
   */
  public boolean isSettingAvailable(SettingId<?> settingId) {
    PropertyDescriptor<?> descriptor = getDescriptor(settingId);
    // False before the firmware read and after release, even for a setting the protocol has, since
    // firmware is null then.
    return descriptor != null && firmware != null && descriptor.availableFrom.compareTo(firmware) <= 0;
  }

  private void chooseProtocol(BlueRock rock, List<BluetoothGattService> services) {
    PacketProtocol packetProtocol = new PacketProtocol();
    // The packet protocol is tried first, so a device that offers both services is driven by it.
    if (packetProtocol.processServices(rock, services)) {
      protocol = packetProtocol;
      descriptors = PacketPropertyDescriptors.propertyDescriptorList;
      authenticate(rock, new PacketAuthenticator(device.deviceId));
      return;
    }
    NearablesProtocol nearablesProtocol = new NearablesProtocol();
    if (nearablesProtocol.processServices(rock, services)) {
      protocol = nearablesProtocol;
      descriptors = NearablePropertyDescriptors.propertyDescriptorList;
      authenticate(rock, new NearablesAuthenticator(context, device.deviceId));
      return;
    }
    fail(rock, new UnsupportedDeviceException("No supported protocol on device " + device.deviceId));
  }

  private void authenticate(final BlueRock rock, DeviceAuthenticator authenticator) {
    authenticator.authenticate(this, new DeviceAuthenticator.AuthCallback() {
      @Override public void onSuccess() {
        readFirmware(rock);
      }

      // fail ignores this when the attempt has already ended, for example after close.
      @Override public void onFailure(DeviceConnectionException exception) {
        fail(rock, authenticationFailure(exception));
      }
    });
  }

  /**
   * Cloud errors as the cloud mapping names them; a plain failure of the exchange as an
   * authentication failure; link, device and timeout errors as they are.
   */
  private DeviceConnectionException authenticationFailure(DeviceConnectionException exception) {
    // A cloud cause wins over the exception's own class, so even a subclass carrying one goes
    // through the cloud mapping.
    if (exception.getCause() instanceof EstimoteCloudException) {
      return DeviceConnectionException.fromCloudException(device.deviceId,
          (EstimoteCloudException) exception.getCause());
    }
    // The exact-class test wraps only a plain DeviceConnectionException; any subclass passes
    // through unchanged.
    return exception.getClass() == DeviceConnectionException.class
        ? new DeviceAuthenticationException(exception.getMessage(), exception) : exception;
  }

  private void readFirmware(final BlueRock rock) {
    // Goes through the same queue as every other read, so it starts after any operation the
    // authenticator left pending.
    final PropertyDescriptor<Version> descriptor = getDescriptor(SettingId.APPLICATION_VERSION);
    readProperty(descriptor.propertyId, new Protocol.ReadCallback() {
      @Override public void onSuccess(byte[] data) {
        // An answer that arrives after the attempt ended, or for an older rock, must not mark a
        // newer connection as connected.
        if (blueRock == rock) {
          firmware = descriptor.converter.fromBytes(data);
          // connected is set before onConnected so the callback already sees isConnected true and
          // a working isSettingAvailable.
          connected = true;
          if (callback != null) {
            callback.onConnected();
          }
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        fail(rock, exception);
      }
    });
  }

  /**
   * Ends the attempt that {@code rock} belongs to, unless it has ended already.
   */
  private void fail(BlueRock rock, DeviceConnectionException exception) {
    // The identity check makes each attempt report at most one failure, however many later steps
    // fail.
    if (blueRock == rock) {
      release();
      if (callback != null) {
        callback.onConnectionFailed(exception);
      }
    }
  }

  private void reportDisconnected() {
    if (callback != null) {
      callback.onDisconnected();
    }
  }

  /**
   * Drops the link and the protocol; pending operations fail with {@link NotConnectedException}.
   */
  private void release() {
    BlueRock rock = blueRock;
    Protocol released = protocol;
    // Fields are cleared before operations fail below, so any operation a failure handler enqueues
    // fails at once instead of joining the queue being emptied.
    blueRock = null;
    protocol = null;
    descriptors = null;
    firmware = null;
    connected = false;
    if (released != null) {
      released.onDisconnected(rock);
    }
    // Only called while blueRock is set, so rock is never null here.
    rock.close();
    // The queue is copied and cleared first, so failure handlers that enqueue cannot change the
    // list being walked.
    List<Operation> pending = new LinkedList<>(operations);
    operations.clear();
    if (current != null) {
      handler.removeCallbacks(current);
      // The running operation fails first, then the waiting ones in queue order, and its timeout
      // is removed so it cannot fire later.
      pending.add(0, current);
      current = null;
    }
    for (Operation operation : pending) {
      operation.fail(new NotConnectedException(device));
    }
  }

  private void enqueue(Operation operation) {
    if (protocol == null) {
      // This failure comes synchronously, inside the caller's own call, not from the looper.
      operation.fail(new NotConnectedException(device));
      return;
    }
    operations.add(operation);
    // Started from the looper, so that an operation asked for inside another's callback waits
    // until that callback is done (the packet protocol drops its register's listener after it).
    handler.post(startNext);
  }

  private void startNext() {
    if (current == null && !operations.isEmpty()) {
      current = operations.poll();
      // The timeout is posted before start so that an answer given inside start can still remove
      // it in finish.
      handler.postDelayed(current, OPERATION_TIMEOUT_MS);
      current.start();
    }
  }

  /**
   * Ends {@code operation} if it is still the current one, then lets the caller report it and
   * starts the next one once the caller is done.
   *
   * @return false for an answer that came too late
   */
  private boolean finish(Operation operation) {
    if (current != operation) {
      return false;
    }
    handler.removeCallbacks(operation);
    current = null;
    // Posted rather than called, so the next operation starts only after the caller has reported
    // this answer; an operation the caller enqueues meanwhile goes behind those already waiting.
    handler.post(startNext);
    return true;
  }

  /**
   * "AA:BB:CC:DD:EE:FF" from the device's address bytes, in their order.
   */
  private String address() {
    // For the bytes 00 11 22 33 44 55, hex is 001122334455 and the loop takes two characters per
    // step, giving 00:11:22:33:44:55.
    String hex = device.macAddress.toHexString().toUpperCase(Locale.US);
    StringBuilder address = new StringBuilder();
    for (int i = 0; i < hex.length(); i += 2) {
      address.append(i == 0 ? "" : ":").append(hex, i, i + 2);
    }
    return address.toString();
  }

  /**
   * One queued property or RSSI operation; it runs as its own timeout.
   */
  private abstract class Operation implements Runnable {
    abstract void start();

    abstract void fail(DeviceConnectionException exception);

    /**
     * Needed because inside the anonymous protocol callbacks this names the callback, not the
     * operation.
     */
    Operation self() {
      return this;
    }

    @Override public void run() {
      // current is checked so that a timeout for an operation no longer running does nothing.
      if (current == this) {
        current = null;
        // The caller hears of the timeout before the next operation starts; a late answer then
        // meets finish returning false.
        fail(new TimeoutOperationException());
        startNext();
      }
    }
  }
}
