/*
 * Stands in for the GATT side of a configurable BLE device (a beacon or a nearable) that an app
 * connects to, on Robolectric's Bluetooth shadows; the device kinds extend it. Test code only.
 */
package com.estimote.standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.MacAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * A device that answers every GATT connection made to its MAC address from the moment it is
 * created, reporting its {@code rssi}. The link comes up a moment after connectGatt returns; every
 * event passes on to the app's callback, and each characteristic the app writes reaches
 * {@link #written} after the app has had its write callback. The device pushes its answers on
 * {@link #answers}, which a subclass puts in one of its services.
 */
public abstract class StandInGattDevice extends StandInDevice {

  private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  protected final BluetoothGattCharacteristic answers;
  private final BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
      BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);

  /**
   * @param answersProperties the properties of {@link #answers}: notify or indicate, and write when
   *     the app writes its requests there too
   */
  protected StandInGattDevice(String deviceIdHex, DeviceType type, String macAddress,
      String appVersion, String bootloaderVersion, UUID answersUuid, int answersProperties) {
    super(deviceIdHex, type, macAddress, appVersion, bootloaderVersion);
    answers = new BluetoothGattCharacteristic(answersUuid, answersProperties,
        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    answers.addDescriptor(clientConfig);
    BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
        .getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter.getRemoteDevice(macAddress)).setGattConnectionInterceptor(this::connected);
  }

  /**
   * The device as a scan reports it.
   */
  public ConfigurableDevice configurableDevice() {
    return new ConfigurableDevice(deviceId, MacAddress.fromString(macAddress), type, new Date(), rssi,
        appVersion, bootloaderVersion, shaken, close);
  }

  /**
   * A new connection starts: resets what a connection changes and offers the services.
   */
  protected abstract void connecting(ShadowBluetoothGatt gatt);

  /**
   * Pushes {@code value} on {@link #answers} (a notification or an indication, as its properties
   * say), if the app has enabled that.
   */
  protected void answer(BluetoothGatt gatt, BluetoothGattCallback app, byte[] value) {
    byte[] enabled = (answers.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    if (Arrays.equals(clientConfig.getValue(), enabled)) {
      app.onCharacteristicChanged(gatt, answers, value);
    }
  }

  /**
   * The app wrote {@code characteristic}, which holds the value written.
   */
  protected abstract void written(BluetoothGatt gatt, BluetoothGattCallback app,
      BluetoothGattCharacteristic characteristic);

  private void connected(final BluetoothGatt gatt) {
    final ShadowBluetoothGatt shadow = shadowOf(gatt);
    final BluetoothGattCallback app = shadow.getGattCallback();
    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    shadow.allowCharacteristicNotification(answers);
    connecting(shadow);
    shadow.setRssi(rssi);
    // Only the callbacks overridden here reach the app. The other methods of
    // BluetoothGattCallback, such as onMtuChanged or onDescriptorRead, have empty bodies in the
    // platform class, so those events stop here. On a phone they would reach the app's own
    // callback.
    shadow.setGattCallback(new BluetoothGattCallback() {
      @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
      }

      @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
      }

      @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                              int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
      }

      @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        app.onReadRemoteRssi(gatt, rssi, status);
      }

      @Override public void onCharacteristicRead(BluetoothGatt gatt,
          BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
      }

      @Override public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicWrite(gatt, characteristic, status);
        written(gatt, app, characteristic);
      }
    });
    new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(macAddress));
  }
}
