/*
 * Joins the local and remote repositories into one object through interface delegation, and adds
 * fetchCampaigns on top. fetchCampaigns checks that the SDK, the app, the push-amp module and
 * storage or API calls are all enabled. It then builds a sync request from stored state, calls the
 * server, and records a new sync time only when the call succeeds.
 */
package com.moengage.pushamp.internal.repository

import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.pushamp.internal.model.CampaignData
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.repository.local.LocalRepository
import com.moengage.pushamp.internal.repository.remote.RemoteRepository

internal class PushAmpRepository(
    private val localRepository: LocalRepository,
    private val remoteRepository: RemoteRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository by localRepository, RemoteRepository by remoteRepository {

    /**
     * All four checks must pass; if any one is false, fetchCampaigns throws before a request is
     * built.
     */
    private fun isModuleEnabled(): Boolean {
        return isSdkEnabled() &&
            sdkInstance.remoteConfig.isAppEnabled &&
            sdkInstance.remoteConfig.moduleStatus.isPushAmpEnabled &&
            isStorageAndAPICallEnabled()
    }

    fun fetchCampaigns(fromAppOpen: Boolean): CampaignData {
        if (!isModuleEnabled()) {
            throw NetworkRequestDisabledException("Account/SDK/Feature disabled.")
        }
        // lastSyncTime is 0 when no sync has been stored yet. The connection is closed after the
        // request whenever the app is in the background at call time.
        val networkResult = fetchCampaignsFromServer(
            PushAmpSyncRequest(
                baseRequest = getBaseRequest(),
                lastSyncTime = getLastSyncTime(),
                isFromAppOpen = fromAppOpen,
                shouldCloseConnectionAfterRequest = MoEAppStateHelper.isAppBackground()
            )
        )
        return when (networkResult) {
            is ResultSuccess -> {
                // The time is stored only on success, so a failed call keeps the old value and the
                // next attempt sends the same lastSyncTime.
                storeLastSyncTime(currentMillis())
                networkResult.data as CampaignData
            }
            is ResultFailure -> {
                // Failures reach the caller as exceptions rather than as a result object, so
                // callers must handle both the disabled and the failed exception.
                throw NetworkRequestFailedException("API Sync Failed")
            }
        }
    }
}
