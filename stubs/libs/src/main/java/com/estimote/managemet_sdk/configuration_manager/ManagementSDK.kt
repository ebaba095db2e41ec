// Replaces com.estimote.managemet_sdk.configuration_manager.ManagementSDK (an outside library).
package com.estimote.managemet_sdk.configuration_manager

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning.ScanningStack

/**
 * Holds, for the whole process, the cloud, settings manager and scanning stack that
 * [ConfigurationManager] and the [SyncableDevice]s it finds work with. Each initialize replaces
 * all three.
 */
object ManagementSDK {

    internal class Setup(
        val managementCloud: ManagementCloud,
        val legacySettingsManager: LegacySettingsManager,
        val scanningStack: ScanningStack
    )

    @Volatile
    internal var setup: Setup? = null
        private set

    fun initialize(managementCloud: ManagementCloud, legacySettingsManager: LegacySettingsManager, scanningStack: ScanningStack) {
        setup = Setup(managementCloud, legacySettingsManager, scanningStack)
    }
}
