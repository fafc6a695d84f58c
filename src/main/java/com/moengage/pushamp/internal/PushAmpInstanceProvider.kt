/*
 * Caches one PushAmpController and one PushAmpRepository per SDK instance ID, so every caller for
 * an instance shares the same controller state and repository. Both getters read the map first
 * and, on a miss, lock on the provider class, look again, and create and store the object only if
 * it is still absent. Entries are never removed here, so they last for the life of the process.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushamp.internal.repository.PushAmpRepository
import com.moengage.pushamp.internal.repository.local.LocalRepositoryImpl
import com.moengage.pushamp.internal.repository.remote.ApiManager
import com.moengage.pushamp.internal.repository.remote.RemoteRepositoryImpl

internal object PushAmpInstanceProvider {
    private val controllers = mutableMapOf<String, PushAmpController>()
    private val repositoryCache = mutableMapOf<String, PushAmpRepository>()

    fun getControllerForInstance(sdkInstance: SdkInstance): PushAmpController {
        return controllers[sdkInstance.instanceMeta.instanceId] ?: synchronized(PushAmpInstanceProvider::class.java) {
            (controllers[sdkInstance.instanceMeta.instanceId] ?: PushAmpController(sdkInstance)).also {
                controllers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): PushAmpRepository {

        // The repository combines local storage through the core data accessor with a remote
        // repository whose ApiManager uses the instance's authorization handler.
        return repositoryCache[sdkInstance.instanceMeta.instanceId] ?: synchronized(PushAmpInstanceProvider::class.java) {
            (repositoryCache[sdkInstance.instanceMeta.instanceId] ?: PushAmpRepository(
                LocalRepositoryImpl(
                    context,
                    CoreInternalHelper.getDataAccessor(context, sdkInstance),
                    sdkInstance
                ), RemoteRepositoryImpl(
                    sdkInstance,
                    ApiManager(
                        sdkInstance,
                        CoreInternalHelper.getAuthorizationHandlerInstance(context, sdkInstance)
                    )
                ),
                sdkInstance
            )).also {
                repositoryCache[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }
}
