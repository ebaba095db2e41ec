/*
 * Wraps a protocol-specific property key so it can be compared by value and used as a map key;
 * equality and hashing both delegate to id.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Address of one device property, in the terms of the protocol that carries it: a register
 * number for packet devices, a {@code NearableProperty} for nearables. Two ids with equal
 * {@link #id} are equal.
 */
public class PropertyId<T> {

  public final T id;

  public PropertyId(T id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    // A null id throws here and in hashCode; the type parameter is not checked, so two ids with
    // equal keys match whatever their declared types.
    return o instanceof PropertyId && id.equals(((PropertyId<?>) o).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return "PropertyId{" + id + '}';
  }
}
