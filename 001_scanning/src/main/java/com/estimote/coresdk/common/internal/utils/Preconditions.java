/*
 * Static guards that throw standard unchecked exceptions, so callers can validate an argument in
 * one line.
 */
package com.estimote.coresdk.common.internal.utils;

/**
 * Argument checks that fail fast with the caller's message.
 *
 * @exclude
 */
public final class Preconditions {

  private Preconditions() {
  }

  /**
   * Throws a NullPointerException with no message; the two-argument form says which argument was
   * null.
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * @return the reference itself, so callers can check and assign in one statement
   * @throws NullPointerException with the message when the reference is null
   */
  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      // String.valueOf accepts any object as the message and turns a null message into the text
      // null.
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  /**
   * @throws IllegalArgumentException with the message when the expression is false
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }
}
