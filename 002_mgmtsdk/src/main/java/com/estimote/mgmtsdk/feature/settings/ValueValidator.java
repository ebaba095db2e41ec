package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

/**
 * Checks a value in place of the descriptor's converter.
 */
public interface ValueValidator<T> {

  /**
   * @param propertyDescriptor the setting's descriptor, or null for a setting that has none
   */
  void isValid(T value, PropertyDescriptor<T> propertyDescriptor, DeviceSetting.ValidationCallback validationCallback);
}
