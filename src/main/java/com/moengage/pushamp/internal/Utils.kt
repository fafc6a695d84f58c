package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance

/**
 * The sync interval shared by all instances: the shortest push-amp sync interval of their remote
 * configs.
 */
internal fun getBackgroundSyncInterval(instances: Map<String, SdkInstance>): Long =
    instances.values.minOfOrNull { it.remoteConfig.pushAmpSyncInterval }
        ?: MINIMUM_SYNC_DELAY.toLong()

/**
 * True when any instance has the SDK and the app enabled and push amp enabled in its remote
 * config.
 */
internal fun isFeatureEnabledForAnyInstance(
    context: Context,
    instances: Map<String, SdkInstance>
): Boolean = instances.values.any {
    // SDK status comes from the core for this context, and the other two flags from the instance's
    // remote config. One fully enabled instance is enough.
    CoreInternalHelper.getSdkStatus(context, it).isEnabled &&
        it.remoteConfig.isAppEnabled &&
        it.remoteConfig.moduleStatus.isPushAmpEnabled
}
