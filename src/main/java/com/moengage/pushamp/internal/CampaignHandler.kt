/*
 * Fetches push campaigns from the server for one SDK instance and hands each payload to the push
 * module for display. fetchAndShowCampaignsIfRequired decides from the last sync time and the
 * session flag whether a fetch is due and, if so, queues fetchAndShowCampaigns on the instance's
 * task handler. fetchAndShowCampaigns is also called directly for background sync, and marks the
 * controller as synced only after the campaigns were fetched and shown.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.pushamp.internal.repository.PushAmpRepository
import com.moengage.pushbase.internal.PushHelper

internal class CampaignHandler(private val sdkInstance: SdkInstance) {

    private val tag = MODULE_TAG + CampaignHandler::class.java.simpleName

    fun fetchAndShowCampaignsIfRequired(
        context: Context,
        hasSyncedInSession: Boolean,
        fromAppOpen: Boolean
    ) {
        try {
            val repository = PushAmpInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // App opens use the fixed 15 minute MINIMUM_SYNC_DELAY; other interactions use the
            // interval derived from all active instances.
            val syncDelay =
                if (fromAppOpen) MINIMUM_SYNC_DELAY.toLong() else getBackgroundSyncInterval(SdkInstanceManager.getAllInstances())

            val nextSync = repository.getLastSyncTime() + syncDelay
            // A fetch is skipped only when this session already synced and the wait has not
            // passed: with a last sync at 1000000 ms on app open, nextSync is 1900000, so a call
            // at 1500000 returns, while the first call in a session fetches whatever the time.
            if (hasSyncedInSession && nextSync > currentMillis()) {
                return
            }
            sdkInstance.taskHandler.execute(Job(TAG_PUSH_AMP_SERVER_SYNC, true) {
                fetchAndShowCampaigns(context, fromAppOpen)
            })
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag fetchAndShowCampaignsIfRequired() " }
        }
    }

    fun fetchAndShowCampaigns(context: Context, fromAppOpen: Boolean) {
        try {
            sdkInstance.logger.log {
                "$tag fetchAndShowMessages() : "
            }
            val repository = PushAmpInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val messageList = repository.fetchCampaigns(fromAppOpen).campaigns
            showCampaigns(context, messageList)
            // Set only after a successful fetch and display, so a failure leaves the next
            // interaction free to retry.
            PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
                .hasSyncedInSession = true
        } catch (e: Exception) {
            // A disabled account or SDK is an expected outcome, so it is logged without the stack
            // trace.
            if (e is NetworkRequestDisabledException) {
                sdkInstance.logger.log(LogLevel.ERROR) {
                    "$tag fetchAndShowCampaigns() : Account or SDK Disabled."
                }
            } else {
                sdkInstance.logger.log(LogLevel.ERROR, e) {
                    "$tag fetchAndShowCampaigns() "
                }
            }
        }
    }

    private fun showCampaigns(context: Context, messageList: List<Map<String, String>>) {
        sdkInstance.logger.log {
            "$tag showCampaigns() : "
        }
        for (campaign in messageList) {
            sdkInstance.logger.log {
                "$tag showCampaigns(): $campaign"
            }
            // Each campaign map is passed on as a push payload, in the order the server returned
            // them.
            PushHelper.getInstance().handlePushPayload(context, campaign)
        }
    }
}
