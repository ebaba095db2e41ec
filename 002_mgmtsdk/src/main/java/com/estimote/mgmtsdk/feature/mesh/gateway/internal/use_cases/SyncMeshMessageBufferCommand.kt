/*
 * Value type implementing MeshCommand; data-class equality compares mesh id, settings version and
 * device ids.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal data class SyncMeshMessageBufferCommand(
    override val meshId: Long,
    override val settingsVersion: Int,
    override val deviceIds: List<String>
) : MeshCommand
