/*
 * Runs GATT work for one device one step at a time over Android's callback API. Each public call
 * wraps its request in an Operation. enqueue adds it to the queue, and startNext starts it once
 * the connection is ready and nothing else is in flight. Platform events arrive on a platform
 * thread and are posted to the main looper; there they finish current, report to its callback and
 * start the next operation. The queue, current, ready, gatt and listeners are used without
 * locking, so the public methods must also be called on the main thread.
 */
package com.estimote.coresdk.connection.bluerock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.connection.gatt.GattError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT client of one device, for one connection: {@link #connect} connects and discovers the
 * services, {@link #close} ends it for good.
 *
 * <p>Characteristic reads and writes, subscriptions and RSSI reads run one at a time, in the order
 * they were asked for; a write sends the value the characteristic held when the write was asked
 * for, so a caller may set the next value at once. A subscription ({@link #notifyCharacteristic},
 * {@link #indicateCharacteristic}) enables the characteristic locally and writes its client
 * configuration descriptor; its callback then gets {@code onSuccess} once for every value the
 * device pushes (the characteristic holding that value), never for the subscription itself, and
 * {@code onFailure} if the subscription fails.
 *
 * <p>Every callback arrives on the main thread. Operations asked for after {@link #close}, or
 * that the platform refuses to start, fail with {@link GattError#FAILURE}; operations still
 * pending at {@link #close} never answer.
 */
@TargetApi(18)
public class BlueRock {

  /**
   * The standard client characteristic configuration descriptor; writing it turns notifications or
   * indications on at the device.
   */
  private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
      UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * The status used for failures this class detects itself; it equals the platform's GATT_FAILURE
   * code, 0x101.
   */
  private static final int GATT_FAILURE = 257;

  /**
   * Result of one operation.
   */
  public interface OperationCallback<T> {
    void onSuccess(T result);

    void onFailure(GattError error, int gattStatus);
  }

  /**
   * State of the connection.
   */
  public interface ConnectionCallback {
    /**
     * Connected and services discovered; operations may start.
     */
    void onConnected(List<BluetoothGattService> services);

    /**
     * The connection could not be made or was lost (not called after {@link #close}). The client
     * is closed by then.
     */
    void onDisconnected(int gattStatus);
  }

  private final Context context;
  private final BluetoothDevice device;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Operations not yet started, in request order; the one in flight is held in current.
   */
  private final Queue<Operation> queue = new LinkedList<>();
  /**
   * Each characteristic maps to every callback whose subscription succeeded, in the order they
   * succeeded.
   */
  private final Map<BluetoothGattCharacteristic, List<OperationCallback<BluetoothGattCharacteristic>>>
      listeners = new HashMap<>();
  private ConnectionCallback connectionCallback;
  private BluetoothGatt gatt;
  /**
   * True only from successful service discovery until close; operations queue while it is false
   * but do not start.
   */
  private boolean ready;
  /**
   * The operation whose completion event is awaited. It is null when idle, which is what lets
   * startNext begin another.
   */
  private Operation current;

  public BlueRock(Context context, BluetoothDevice device) {
    this.context = context;
    this.device = device;
  }

  public void connect(ConnectionCallback callback) {
    connectionCallback = callback;
    // autoConnect false asks for a direct connection attempt, and gattCallback then drives
    // discovery. Operations enqueued before this call fail because gatt is still null; those
    // enqueued after it wait in the queue until services are found.
    gatt = device.connectGatt(context, false, gattCallback);
  }

  /**
   * Disconnects and releases the client. Pending operations and subscriptions are dropped.
   */
  public void close() {
    BluetoothGatt closing = gatt;
    // Clearing gatt first makes post drop every event still on its way from the old client,
    // because from no longer equals gatt.
    gatt = null;
    ready = false;
    // current is dropped without a callback, so an operation in flight at close never answers.
    current = null;
    queue.clear();
    listeners.clear();
    // A second close finds gatt null and only clears state that is already empty.
    if (closing != null) {
      // Drops the link before releasing the client.
      closing.disconnect();
      closing.close();
    }
  }

  public void notifyCharacteristic(BluetoothGattCharacteristic characteristic,
                                   OperationCallback<BluetoothGattCharacteristic> callback) {
    // The descriptor value chooses notification; indicateCharacteristic uses the same Subscription
    // with the indication value.
    enqueue(new Subscription(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
        callback));
  }

  public void indicateCharacteristic(BluetoothGattCharacteristic characteristic,
                                     OperationCallback<BluetoothGattCharacteristic> callback) {
    enqueue(new Subscription(characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
        callback));
  }

  /**
   * Drops every subscription callback of the characteristic and stops its local notifications.
   */
  public void disableAllNotifications(BluetoothGattCharacteristic characteristic) {
    // Not queued, so it acts at once, even while a subscription for this characteristic still
    // waits in the queue; that subscription would add its callback again when it completes. Only
    // the local registration is switched off; the device's configuration descriptor is not
    // written.
    listeners.remove(characteristic);
    if (gatt != null) {
      gatt.setCharacteristicNotification(characteristic, false);
    }
  }

  public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                  OperationCallback<BluetoothGattCharacteristic> callback) {
    // Write's constructor captures the characteristic's value now, so set the value before this
    // call.
    enqueue(new Write(characteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, callback));
  }

  public void writeCharacteristicNoResponse(BluetoothGattCharacteristic characteristic,
                                            OperationCallback<BluetoothGattCharacteristic> callback) {
    // Ends through the same onCharacteristicWrite event as a normal write, and the queue waits for
    // that event before starting the next operation.
    enqueue(new Write(characteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, callback));
  }

  /**
   * Succeeds with the characteristic holding the value read.
   */
  public void readCharacteristic(final BluetoothGattCharacteristic characteristic,
                                 final OperationCallback<BluetoothGattCharacteristic> callback) {
    enqueue(new Operation() {
      @Override boolean start(BluetoothGatt gatt) {
        // A false return means the platform refused to start the read, and startNext fails the
        // operation at once.
        return gatt.readCharacteristic(characteristic);
      }

      // result is the characteristic, with the read value put back into it on the main thread by
      // characteristicRead.
      @Override void characteristicDone(BluetoothGattCharacteristic result, int status) {
        answer(callback, result, status);
      }

      @Override void fail(int status) {
        callback.onFailure(GattError.fromStatus(status), status);
      }
    });
  }

  /**
   * Succeeds with the signal strength in dBm.
   */
  public void readRemoteRssi(final OperationCallback<Integer> callback) {
    enqueue(new Operation() {
      @Override boolean start(BluetoothGatt gatt) {
        return gatt.readRemoteRssi();
      }

      @Override void rssiDone(int rssi, int status) {
        answer(callback, rssi, status);
      }

      @Override void fail(int status) {
        callback.onFailure(GattError.fromStatus(status), status);
      }
    });
  }

  /**
   * Only GATT_SUCCESS (0) counts as success. Any other status, such as 133, goes to onFailure with
   * GattError.fromStatus(133) and the raw 133.
   */
  private static <T> void answer(OperationCallback<T> callback, T result, int status) {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      callback.onSuccess(result);
    } else {
      callback.onFailure(GattError.fromStatus(status), status);
    }
  }

  private void enqueue(Operation operation) {
    // With no client, before connect or after close, the operation fails at once with
    // GATT_FAILURE, synchronously on the calling thread.
    if (gatt == null) {
      operation.fail(GATT_FAILURE);
      return;
    }
    queue.add(operation);
    // The operation starts straight away only if the queue is idle and the connection ready.
    startNext();
  }

  private void startNext() {
    // Loops so that a refused operation does not stall the rest: each refusal fails that operation
    // and the next is tried, until one starts or the queue is empty.
    while (ready && current == null && !queue.isEmpty()) {
      current = queue.poll();
      if (!current.start(gatt)) {
        Operation refused = current;
        // current is cleared before fail runs, so a callback that enqueues more work can have it
        // started from inside this loop.
        current = null;
        refused.fail(GATT_FAILURE);
      }
    }
  }

  /**
   * Ends the current operation; the caller reports it, then calls {@link #startNext}.
   */
  private Operation finish() {
    Operation done = current;
    // Cleared before the caller reports the result, so the callback may enqueue work and have it
    // start without waiting behind the finished operation.
    current = null;
    return done;
  }

  private void connectionChanged(int status, int newState) {
    // A successful connect moves on to service discovery; operations stay queued until
    // servicesDiscovered sets ready.
    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
      if (!gatt.discoverServices()) {
        // If discovery cannot even start, the connection counts as lost, with GATT_FAILURE.
        lost(GATT_FAILURE);
      }
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
      lost(status);
    }
  }

  private void servicesDiscovered(int status) {
    if (status != BluetoothGatt.GATT_SUCCESS) {
      lost(status);
      return;
    }
    // Set before onConnected, so work the callback enqueues joins the queue behind anything queued
    // earlier, and the head of the queue starts at once.
    ready = true;
    connectionCallback.onConnected(gatt.getServices());
    startNext();
  }

  private void lost(int status) {
    // close runs first, so the client is released and pending work dropped before the callback
    // hears of the loss.
    close();
    connectionCallback.onDisconnected(status);
  }

  private void valueChanged(BluetoothGattCharacteristic characteristic) {
    List<OperationCallback<BluetoothGattCharacteristic>> callbacks = listeners.get(characteristic);
    if (callbacks != null) {
      // Iterates over a copy, so callbacks that change the listeners during delivery do not
      // disturb this loop.
      for (OperationCallback<BluetoothGattCharacteristic> callback : new ArrayList<>(callbacks)) {
        callback.onSuccess(characteristic);
      }
    }
  }

  /**
   * Runs {@code task} on the main thread, unless the event came from a client since closed.
   */
  private void post(final BluetoothGatt from, final Runnable task) {
    handler.post(new Runnable() {
      @Override public void run() {
        // Identity check against the live client: events from a client that has since been closed,
        // or replaced by a later connect, are dropped.
        if (from == gatt) {
          task.run();
        }
      }
    });
  }

  /**
   * Values arrive with the event on API 33+ and in the characteristic before; either way they are
   * taken at once and put back into the characteristic on the main thread.
   */
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt from, final int status, final int newState) {
      post(from, new Runnable() {
        @Override public void run() {
          connectionChanged(status, newState);
        }
      });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt from, final int status) {
      post(from, new Runnable() {
        @Override public void run() {
          servicesDiscovered(status);
        }
      });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt from, final BluetoothGattCharacteristic characteristic,
                                      final int status) {
      post(from, new Runnable() {
        @Override public void run() {
          if (current != null) {
            // The finished operation handles only the event kind it waits for; the base class
            // ignores the rest.
            finish().characteristicDone(characteristic, status);
            startNext();
          }
        }
      });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt from, BluetoothGattCharacteristic characteristic,
                                     byte[] value, int status) {
      characteristicRead(from, characteristic, value, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt from, BluetoothGattCharacteristic characteristic,
                                     int status) {
      // The value is taken on the platform thread, before the event is posted, so this event keeps
      // the value it arrived with.
      characteristicRead(from, characteristic, characteristic.getValue(), status);
    }

    private void characteristicRead(BluetoothGatt from, final BluetoothGattCharacteristic characteristic,
                                    final byte[] value, final int status) {
      post(from, new Runnable() {
        @Override public void run() {
          // Put back on the main thread, so callbacks read the value with getValue the same way on
          // every API level.
          characteristic.setValue(value);
          if (current != null) {
            finish().characteristicDone(characteristic, status);
            startNext();
          }
        }
      });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, final int status) {
      post(from, new Runnable() {
        @Override public void run() {
          if (current != null) {
            // In this class only Subscription writes descriptors, so the operation in flight is
            // the one expecting this status.
            finish().descriptorDone(status);
            startNext();
          }
        }
      });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic,
                                        byte[] value) {
      characteristicChanged(from, characteristic, value);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
      characteristicChanged(from, characteristic, characteristic.getValue());
    }

    private void characteristicChanged(BluetoothGatt from, final BluetoothGattCharacteristic characteristic,
                                       final byte[] value) {
      post(from, new Runnable() {
        @Override public void run() {
          characteristic.setValue(value);
          // Pushed values go to listeners, not to the queue, so they never end an operation in
          // flight.
          valueChanged(characteristic);
        }
      });
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt from, final int rssi, final int status) {
      post(from, new Runnable() {
        @Override public void run() {
          if (current != null) {
            finish().rssiDone(rssi, status);
            startNext();
          }
        }
      });
    }
  };

  /**
   * One queued GATT operation. Only the completion it waits for is overridden.
   */
  private abstract static class Operation {
    /**
     * @return false when the platform refused to start it
     */
    abstract boolean start(BluetoothGatt gatt);

    /**
     * Reports a failure to the caller's callback: with GATT_FAILURE when the platform refuses to
     * start the operation, or with the status of a completion event.
     */
    abstract void fail(int status);

    /**
     * Left empty here, so an event the subclass does not expect is ignored.
     */
    void characteristicDone(BluetoothGattCharacteristic characteristic, int status) {
    }

    void descriptorDone(int status) {
    }

    void rssiDone(int rssi, int status) {
    }
  }

  private static class Write extends Operation {
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] value;
    private final int writeType;
    private final OperationCallback<BluetoothGattCharacteristic> callback;

    Write(BluetoothGattCharacteristic characteristic, int writeType,
          OperationCallback<BluetoothGattCharacteristic> callback) {
      this.characteristic = characteristic;
      // Captured at enqueue time. start restores it just before writing, because other writes to
      // the same characteristic may have set other values in between.
      this.value = characteristic.getValue();
      this.writeType = writeType;
      this.callback = callback;
    }

    @Override boolean start(BluetoothGatt gatt) {
      characteristic.setValue(value);
      // The write type is set for each operation, because the same characteristic may be written
      // both with and without response.
      characteristic.setWriteType(writeType);
      return gatt.writeCharacteristic(characteristic);
    }

    @Override void characteristicDone(BluetoothGattCharacteristic result, int status) {
      answer(callback, result, status);
    }

    @Override void fail(int status) {
      callback.onFailure(GattError.fromStatus(status), status);
    }
  }

  /**
   * Non-static because a successful subscription adds its callback to the outer listeners map.
   */
  private class Subscription extends Operation {
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] descriptorValue;
    private final OperationCallback<BluetoothGattCharacteristic> callback;

    Subscription(BluetoothGattCharacteristic characteristic, byte[] descriptorValue,
                 OperationCallback<BluetoothGattCharacteristic> callback) {
      this.characteristic = characteristic;
      this.descriptorValue = descriptorValue;
      this.callback = callback;
    }

    @Override boolean start(BluetoothGatt gatt) {
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
      // Local enabling comes first, and the descriptor write starts only if it succeeds. Either
      // failure makes start return false, and the subscription fails with GATT_FAILURE.
      if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
        return false;
      }
      descriptor.setValue(descriptorValue);
      return gatt.writeDescriptor(descriptor);
    }

    @Override void descriptorDone(int status) {
      // A failed descriptor write reports through fail and registers no callback.
      if (status != BluetoothGatt.GATT_SUCCESS) {
        fail(status);
        return;
      }
      List<OperationCallback<BluetoothGattCharacteristic>> callbacks = listeners.get(characteristic);
      if (callbacks == null) {
        callbacks = new ArrayList<>();
        listeners.put(characteristic, callbacks);
      }
      // Registered only once the device has confirmed the descriptor write. A second subscription
      // to the same characteristic adds a second callback, and each pushed value then reaches
      // both.
      callbacks.add(callback);
    }

    @Override void fail(int status) {
      callback.onFailure(GattError.fromStatus(status), status);
    }
  }
}
