// Stand-in of the host SDK's core (not part of this module): the registry of SDK instances and
// the helpers that give the module an instance's storage, authorization and status.
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.authorization.AuthorizationHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.PreferenceStore
import java.util.concurrent.ConcurrentHashMap

object SdkInstanceManager {
    /** The instances the host has initialised, by instance id. */
    val instances = ConcurrentHashMap<String, SdkInstance>()

    fun getAllInstances(): Map<String, SdkInstance> = instances
}

object CoreInternalHelper {
    /** One preference file per instance. */
    fun getDataAccessor(context: Context, sdkInstance: SdkInstance) = DataAccessor(
        PreferenceStore(
            context.getSharedPreferences(
                "core_" + sdkInstance.instanceMeta.instanceId,
                Context.MODE_PRIVATE
            )
        )
    )

    fun getAuthorizationHandlerInstance(context: Context, sdkInstance: SdkInstance) =
        AuthorizationHandler()

    fun getSdkStatus(context: Context, sdkInstance: SdkInstance): SdkStatus = sdkInstance.sdkStatus

    fun isStorageAndAPICallEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        sdkInstance.sdkStatus.isEnabled
}
