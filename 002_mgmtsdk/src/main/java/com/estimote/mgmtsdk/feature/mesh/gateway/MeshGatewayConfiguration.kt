/*
 * Fixed gateway settings: a 30-second sync interval, a 40-second scan timeout and 3 push retries,
 * with each time value paired with its TimeUnit.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import java.util.concurrent.TimeUnit

object MeshGatewayConfiguration {
    val syncMeshBufferTimeIntervalValue = 30L
    val syncMeshBufferTimeIntervalUnit = TimeUnit.SECONDS

    val configurableDevicesScanTimeoutValue = 40L
    val configurableDevicesScanTimeoutUnit = TimeUnit.SECONDS

    val pushMessageBufferFromCloudToMeshRetryCount = 3
}
