package com.estimote.mgmtsdk.connection.strategy.sync;

/**
 * Keeps the settings of one connected device in step with the device's cloud record. There is
 * one per connection; setting write handlers receive it to mirror what they write.
 */
public class CloudSyncEngine {
}
