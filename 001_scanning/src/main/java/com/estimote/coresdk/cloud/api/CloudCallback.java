/*
 * Completion interface that every InternalEstimoteCloud method takes, typed by what that call
 * parses: a model class, a List, byte[] or Void.
 */
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.common.exception.EstimoteCloudException;

/**
 * Outcome of one cloud request: exactly one of the two methods is called, on the main thread. A
 * request with no result ({@code Void}) succeeds with null.
 */
public interface CloudCallback<T> {

  void success(T result);

  void failure(EstimoteCloudException e);
}
