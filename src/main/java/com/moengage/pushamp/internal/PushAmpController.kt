/*
 * Routes app interactions, background sync, logout and data clearing for one SDK instance to
 * CampaignHandler or to the instance's cached repository.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance

internal class PushAmpController(private val sdkInstance: SdkInstance) {

    private val tag = MODULE_TAG + PushAmpController::class.java.simpleName

    /**
     * Lasts as long as this cached controller, so it carries across calls for the instance;
     * CampaignHandler sets it after a successful fetch and reads it to skip early repeat fetches.
     */
    internal var hasSyncedInSession = false

    fun onAppInteraction(context: Context, fromAppOpen: Boolean) {
        // A new handler per call is enough because the handler keeps no state besides the
        // instance.
        CampaignHandler(sdkInstance)
            .fetchAndShowCampaignsIfRequired(context, hasSyncedInSession, fromAppOpen)
    }

    fun onLogout(context: Context) {
        try {
            val repository = PushAmpInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            repository.clearData()
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag onLogout() : "
            }
        }
    }

    fun onBackgroundSync(context: Context) {
        CampaignHandler(sdkInstance).fetchAndShowCampaigns(context, fromAppOpen = false)
    }

    fun clearData(context: Context) {
        try {
            PushAmpInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                .clearData()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag clearData() : " }
        }
    }
}
