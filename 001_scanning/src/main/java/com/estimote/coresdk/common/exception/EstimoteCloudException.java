/*
 * Carries the HTTP status and answer text of a failed cloud call, so callers can branch on
 * errorCode without parsing the message.
 */
package com.estimote.coresdk.common.exception;

/**
 * A failed cloud request. {@code errorCode} is the HTTP status the cloud answered with and
 * {@code body} the text of its answer; a request that got no answer at all (no connection, broken
 * transfer) has {@code errorCode} -1, a null body and the transport error as its cause.
 */
public class EstimoteCloudException extends EstimoteException {

  public final int errorCode;
  public final String body;

  public EstimoteCloudException(int errorCode, String body) {
    this(errorCode, body, null);
  }

  public EstimoteCloudException(int errorCode, String body, Throwable cause) {
    // The message joins code and body: code 401 with body denied gives Cloud request failed with
    // code 401: denied. A null body adds nothing.
    super("Cloud request failed with code " + errorCode + (body != null ? ": " + body : ""), cause);
    this.errorCode = errorCode;
    this.body = body;
  }
}
