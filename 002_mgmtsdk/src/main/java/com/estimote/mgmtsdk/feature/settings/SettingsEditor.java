/*
 * Batches value changes for several settings and commits them as one chain of asynchronous steps.
 * set only records each pair. commit snapshots and clears the list, and step then walks it twice,
 * first validating and then writing. Each step starts from the previous step's success callback. A
 * failure at any step goes straight to the caller's callback and ends the chain.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.CallbackHandlerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects setting writes and applies them together: {@link #commit} first validates every
 * value, and writes nothing if one is refused; it then writes them one after another in the
 * order they were set, and stops at the first failure. Writes that finished before a failure
 * stay on the device.
 */
public class SettingsEditor {

  /**
   * Kept in insertion order. A setting set twice is validated and written twice, so its last value
   * is written last.
   */
  private final List<Change<?>> changes = new ArrayList<>();

  public <T> SettingsEditor set(DeviceSetting<T> setting, T value) {
    changes.add(new Change<>(setting, value));
    return this;
  }

  /**
   * Applies the changes set so far and clears them from this editor. The callback's value is
   * null.
   */
  public CallbackHandler commit(SettingCallback<Void> callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    // Because of the copy, set calls made while a commit runs collect for the next commit and
    // leave this one unchanged.
    List<Change<?>> applied = new ArrayList<>(changes);
    changes.clear();
    step(applied, 0, handler.wrap(callback));
    return handler;
  }

  /**
   * Steps 0 to n-1 validate the n changes, steps n to 2n-1 write them.
   */
  private void step(final List<Change<?>> applied, final int index, final SettingCallback<Void> callback) {
    // With no changes this is 0 == 0, so the callback succeeds at once, before the modulo below
    // would divide by zero.
    if (index == 2 * applied.size()) {
      callback.onSuccess(null);
      return;
    }
    SettingCallback<Void> next = new SettingCallback<Void>() {
      @Override public void onSuccess(Void value) {
        step(applied, index + 1, callback);
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    };
    // Worked: with 3 changes, step 4 is past validation and writes change 4 % 3 = 1, the second
    // one.
    Change<?> change = applied.get(index % applied.size());
    if (index < applied.size()) {
      change.validate(next);
    } else {
      change.write(next);
    }
  }

  private static class Change<T> {
    private final DeviceSetting<T> setting;
    private final T value;

    Change(DeviceSetting<T> setting, T value) {
      this.setting = setting;
      this.value = value;
    }

    void validate(final SettingCallback<Void> next) {
      setting.validate(value, new DeviceSetting.ValidationCallback() {
        @Override public void onSuccess(boolean isValid, ErrorCode resultInfo) {
          if (isValid) {
            next.onSuccess(null);
          } else {
            // A refused value becomes a failure that the setting builds from the value and the
            // ErrorCode, which stops the chain before any write.
            next.onFailure(setting.invalidValue(value, resultInfo));
          }
        }

        @Override public void onError(DeviceConnectionException e) {
          next.onFailure(e);
        }
      });
    }

    void write(final SettingCallback<Void> next) {
      setting.set(value, new SettingCallback<T>() {
        // The written value is dropped; the chain only needs to know that the write finished.
        @Override public void onSuccess(T written) {
          next.onSuccess(null);
        }

        @Override public void onFailure(DeviceConnectionException exception) {
          next.onFailure(exception);
        }
      });
    }
  }
}
