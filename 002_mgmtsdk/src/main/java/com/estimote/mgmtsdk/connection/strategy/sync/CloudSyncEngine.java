package com.estimote.mgmtsdk.connection.strategy.sync;

/**
 * PLACEHOLDER so that WriteHandler compiles; the real class replaces it.
 */
public class CloudSyncEngine {
}
