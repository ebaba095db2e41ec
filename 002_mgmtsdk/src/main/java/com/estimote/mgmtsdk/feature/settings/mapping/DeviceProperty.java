/*
 * Holds the Converter contract that PropertyDescriptor uses to turn a setting's typed value into a
 * device property's bytes and back; the outer class itself is never instantiated.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Holder of {@link Converter}, the mapping between a setting's value and its property bytes.
 */
public final class DeviceProperty {

  /**
   * Private, so the class exists only as a namespace for Converter.
   */
  private DeviceProperty() {
  }

  /**
   * Turns the raw bytes of a device property into a setting value and back.
   */
  public interface Converter<T> {

    /**
     * Reverses toBytes for an accepted value; what happens on bytes of an unexpected length is
     * left to each implementation.
     */
    T fromBytes(byte[] bytes);

    /**
     * @param prevBytes the property's earlier bytes, or null when they are not known
     */
    byte[] toBytes(byte[] prevBytes, T value);

    /**
     * @param value may be null, which no converter accepts
     */
    boolean isValid(T value);

    /**
     * @return what a valid value looks like, for the message of a refused value
     */
    String expectFormatMessage();
  }
}
