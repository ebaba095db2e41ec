/*
 * Gives typed access to the GPIO settings of the connected device. Each accessor makes a new
 * DeviceSetting through the shared DeviceSettingBuilder with no read or write handler. Every value
 * therefore goes through its descriptor's property and converter. The connection decides on each
 * call whether the firmware supports the setting.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * The device's four GPIO pins, read and written on the device (firmware 4.2 and later; the LED
 * reflection from 4.13.1).
 */
public class Gpio {

  private final DeviceSettingBuilder builder;

  public Gpio(DeviceSettingBuilder builder) {
    this.builder = builder;
  }

  public DeviceSetting<PinConfig> pin0Config() {
    return builder.newBuilder(SettingId.GPIO_NUMBER_0_CONFIG).build();
  }

  public DeviceSetting<PinConfig> pin1Config() {
    return builder.newBuilder(SettingId.GPIO_NUMBER_1_CONFIG).build();
  }

  public DeviceSetting<PinConfig> pin2Config() {
    return builder.newBuilder(SettingId.GPIO_NUMBER_2_CONFIG).build();
  }

  public DeviceSetting<PinConfig> pin3Config() {
    return builder.newBuilder(SettingId.GPIO_NUMBER_3_CONFIG).build();
  }

  /**
   * The pins' levels, one bit per pin, pin 0 in the lowest bit.
   */
  public DeviceSetting<Byte> portData() {
    // Worked: pins 0 and 2 high and the others low give 0b0101 = 5.
    return builder.newBuilder(SettingId.GPIO_PORT_DATA).build();
  }

  public DeviceSetting<Boolean> interruptEnable() {
    return builder.newBuilder(SettingId.GPIO_INTERRUPT_ENABLE).build();
  }

  /**
   * Whether the LED shows the state of pin 0.
   */
  public DeviceSetting<Boolean> reflectPin0StateOnLed() {
    return builder.newBuilder(SettingId.REFLECT_GPIO_0_STATE_ON_LED).build();
  }

  /**
   * How a pin is used. The cloud keeps a pin's configuration as the constant's ordinal, so the
   * order of the constants must not change; new ones go at the end.
   */
  public enum PinConfig {
    INPUT_NO_PULL,
    INPUT_PULL_DOWN,
    INPUT_PULL_UP,
    /**
     * Ordinal 3, so GPIO_CONFIG writes OUTPUT as the byte 3 and reads 3 back as OUTPUT.
     */
    OUTPUT
  }
}
