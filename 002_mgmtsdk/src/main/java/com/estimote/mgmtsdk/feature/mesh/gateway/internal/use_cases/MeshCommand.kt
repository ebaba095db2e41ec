/*
 * Read-only contract pairing a mesh id and a settings version with a list of device ids.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

interface MeshCommand {
    val meshId: Long
    val settingsVersion: Int
    val deviceIds: List<String>
}
