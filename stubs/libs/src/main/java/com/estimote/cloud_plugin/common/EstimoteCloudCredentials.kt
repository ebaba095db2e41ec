// Replaces com.estimote.cloud_plugin.common.EstimoteCloudCredentials (an outside library).
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

/**
 * The app id and token, as given.
 */
class EstimoteCloudCredentials(override val appId: String, override val appToken: String) : CloudCredentials
