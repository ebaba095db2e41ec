// Replaces the data types of com.estimote.internal_plugins_api.cloud.management (an outside
// library), with the members 002_mgmtsdk uses.
package com.estimote.internal_plugins_api.cloud.management

/**
 * A mesh as the cloud lists it: its id and the hex ids (lowercase) of its devices.
 */
data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)

/**
 * The settings version the cloud holds for a mesh.
 */
data class CloudMeshSettingsVersion(val settingsVersion: Int)

/**
 * A nearables scan report: the mesh settings version, the time in seconds since the epoch and the
 * report's chunks as hex.
 */
data class MeshScanReport(val settingsVersion: Int, val timestamp: Long, val data: List<String>)

/**
 * The settings version a device (hex id, lowercase) runs, to confirm to the cloud.
 */
data class MeshSettingsConfirmationRequest(val deviceId: String, val settingsVersion: Int)

/**
 * A mesh message buffer to write into a device, with the mesh settings version it belongs to.
 */
class CloudMeshMessage(val data: ByteArray, val settingsVersion: Long)
