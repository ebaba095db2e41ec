// Replaces com.estimote.cloud_plugin.CloudManagerConfiguration (an outside library).
package com.estimote.cloud_plugin

/**
 * The cloud client's configuration. It has no settings: the cloud's base address is the SDK's
 * own setting (EstimoteSDK.setCloudBaseUrl).
 */
object CloudManagerConfiguration
