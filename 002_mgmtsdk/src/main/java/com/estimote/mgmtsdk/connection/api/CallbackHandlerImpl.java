/*
 * Wraps callbacks so that their events stop reaching the caller once drop has been called. Each
 * wrap overload returns a new callback of the same interface that forwards every event to the
 * given callback only while the shared dropped flag is false. One handler can wrap several
 * callbacks, and a single drop silences all of them at once. DeviceConnection creates one handler
 * per request and returns it as a CallbackHandler, so the caller can cancel delivery while the
 * device operation itself keeps running.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.feature.settings.CallbackHandler;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.StorageManager;

import java.util.Map;

public class CallbackHandlerImpl implements CallbackHandler {

  /**
   * Set only by drop and never reset, so once dropped a handler stays silent for good.
   */
  private boolean dropped;

  /**
   * Only blocks delivery: nothing here stops or interrupts the operation whose callback was
   * wrapped.
   */
  @Override
  public void drop() {
    dropped = true;
  }

  /**
   * The flag is read when an event arrives, not when wrapping, so a callback wrapped after drop
   * never fires, and one wrapped before drop stops mid-way.
   */
  public <T> SettingCallback<T> wrap(final SettingCallback<T> callback) {
    return new SettingCallback<T>() {
      @Override public void onSuccess(T value) {
        if (!dropped) {
          callback.onSuccess(value);
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  /**
   * Progress events are filtered too, so after drop neither progress nor the final success or
   * failure reaches the caller.
   */
  public DeviceConnection.FirmwareUpdateCallback wrap(final DeviceConnection.FirmwareUpdateCallback callback) {
    return new DeviceConnection.FirmwareUpdateCallback() {
      @Override public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override public void onProgress(float progress, String deviceName) {
        if (!dropped) {
          callback.onProgress(progress, deviceName);
        }
      }

      @Override public void onFailure(DeviceConnectionException e) {
        if (!dropped) {
          callback.onFailure(e);
        }
      }
    };
  }

  public DeviceConnection.CheckFirmwareCallback wrap(final DeviceConnection.CheckFirmwareCallback callback) {
    return new DeviceConnection.CheckFirmwareCallback() {
      @Override
      public void onDeviceUpToDate(DeviceFirmware currentFirmware) {
        if (!dropped) {
          callback.onDeviceUpToDate(currentFirmware);
        }
      }

      @Override
      public void onDeviceNeedsUpdate(DeviceFirmware newerFirmware) {
        if (!dropped) {
          callback.onDeviceNeedsUpdate(newerFirmware);
        }
      }

      @Override
      public void onError(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onError(exception);
        }
      }
    };
  }


  /**
   * Both the validity result with its ErrorCode and the error path are held back after drop.
   */
  public DeviceSetting.ValidationCallback wrap(final DeviceSetting.ValidationCallback callback) {
    return new DeviceSetting.ValidationCallback() {
      @Override public void onSuccess(boolean isValid, ErrorCode resultInfo) {
        if (!dropped) {
          callback.onSuccess(isValid, resultInfo);
        }
      }

      @Override public void onError(DeviceConnectionException e) {
        if (!dropped) {
          callback.onError(e);
        }
      }
    };
  }

  public StorageManager.WriteCallback wrap(final StorageManager.WriteCallback callback) {
    return new StorageManager.WriteCallback() {
      @Override public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  public StorageManager.ReadCallback wrap(final StorageManager.ReadCallback callback) {
    return new StorageManager.ReadCallback() {
      // The raw Map from storage is passed through unchanged; only its delivery is gated.
      @Override public void onSuccess(Map value) {
        if (!dropped) {
          callback.onSuccess(value);
        }
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  public DeviceConnection.SyncSettingsCallback wrap(final DeviceConnection.SyncSettingsCallback callback) {
    return new DeviceConnection.SyncSettingsCallback() {
      @Override public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override public void onError(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onError(exception);
        }
      }
    };
  }
}
