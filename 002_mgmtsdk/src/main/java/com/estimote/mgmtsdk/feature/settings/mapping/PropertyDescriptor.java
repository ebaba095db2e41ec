/*
 * Bundles what is needed to reach one setting on a device: its SettingId, the PropertyId that
 * holds it, how its value is converted or handled, and the lowest version that has it. A
 * descriptor is made only through builder(settingId), then chained setters, then build(). build()
 * copies the builder's current fields into final public fields and checks nothing, so any part
 * left unset stays null.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;

/**
 * Ties a setting to the device property that holds it, with either a converter or custom
 * handlers (or both, when the handlers use the converter), and the lowest firmware version that
 * has the setting. Parts that were not given are null.
 */
public class PropertyDescriptor<T> {

  public final SettingId<T> settingId;
  /**
   * Wildcard because the key type depends on the protocol, for instance Short for packet
   * registers, and has nothing to do with the value type T.
   */
  public final PropertyId<?> propertyId;
  public final DeviceProperty.Converter<T> converter;
  public final CustomReadHandler<T> customReadHandler;
  public final CustomWriteHandler<T> customWriteHandler;
  /**
   * Null when availableFrom was never called; Version orders by major, minor, then patch, so 4.13
   * and 4.13.0 mark the same release.
   */
  public final Version availableFrom;

  /**
   * Reads the builder's fields once, so setter calls made on the same builder afterwards do not
   * change this descriptor; the objects it refers to are shared, not copied.
   */
  private PropertyDescriptor(Builder<T> builder) {
    settingId = builder.settingId;
    propertyId = builder.propertyId;
    converter = builder.converter;
    customReadHandler = builder.customReadHandler;
    customWriteHandler = builder.customWriteHandler;
    availableFrom = builder.availableFrom;
  }

  /**
   * The setting id is the only part every descriptor gets, so it is the only argument; its T fixes
   * the value type that the converter and handlers must match.
   */
  public static <T> Builder<T> builder(SettingId<T> settingId) {
    return new Builder<>(settingId);
  }

  public static class Builder<T> {
    private final SettingId<T> settingId;
    private PropertyId<?> propertyId;
    private DeviceProperty.Converter<T> converter;
    private CustomReadHandler<T> customReadHandler;
    private CustomWriteHandler<T> customWriteHandler;
    private Version availableFrom;

    private Builder(SettingId<T> settingId) {
      this.settingId = settingId;
    }

    /**
     * Each setter overwrites any value from an earlier call and returns the same builder, so calls
     * can be chained in any order.
     */
    public Builder<T> propertyId(PropertyId<?> propertyId) {
      this.propertyId = propertyId;
      return this;
    }

    public Builder<T> converter(DeviceProperty.Converter<T> converter) {
      this.converter = converter;
      return this;
    }

    public Builder<T> customReadHandler(CustomReadHandler<T> customReadHandler) {
      this.customReadHandler = customReadHandler;
      return this;
    }

    public Builder<T> customWriteHandler(CustomWriteHandler<T> customWriteHandler) {
      this.customWriteHandler = customWriteHandler;
      return this;
    }

    public Builder<T> availableFrom(Version availableFrom) {
      this.availableFrom = availableFrom;
      return this;
    }

    /**
     * Can be called more than once; each call gives a new descriptor holding the builder's fields
     * as they are at that moment.
     */
    public PropertyDescriptor<T> build() {
      return new PropertyDescriptor<>(this);
    }
  }
}
