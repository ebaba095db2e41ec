/*
 * Value type implementing MeshCommand; equals and hashCode cover mesh id, settings version and
 * device ids.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal data class SyncScanReportCommand(
    override val meshId: Long,
    override val settingsVersion: Int,
    override val deviceIds: List<String>
) : MeshCommand
