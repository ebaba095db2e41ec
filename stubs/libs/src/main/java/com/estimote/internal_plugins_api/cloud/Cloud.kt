// Replaces com.estimote.internal_plugins_api.cloud (an outside library): the cloud credentials
// and SDK info types, with the members 002_mgmtsdk uses.
package com.estimote.internal_plugins_api.cloud

/**
 * The app id and token a cloud client signs its requests with.
 */
interface CloudCredentials {
    val appId: String
    val appToken: String
}

/**
 * What SDK, app package and Android release a cloud client works for.
 */
data class CloudSdkInfo(val sdkVersion: String, val packageName: String, val operatingSystem: String)
