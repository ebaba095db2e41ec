/*
 * Roots the SDK's exceptions in one checked type, so a single catch clause covers every SDK
 * failure.
 */
package com.estimote.coresdk.common.exception;

/**
 * Base of the SDK's checked exceptions; handed to callbacks rather than thrown.
 */
public class EstimoteException extends Exception {

  public EstimoteException() {
    super();
  }

  public EstimoteException(String message) {
    super(message);
  }

  public EstimoteException(String message, Throwable cause) {
    super(message, cause);
  }
}
