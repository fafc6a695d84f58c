/*
 * Runs one push-amp sync by delegating storage calls to localRepository and network calls to
 * remoteRepository. It checks that the SDK, app and module are enabled, then builds a request from
 * the stored base request and query parameters plus the last sync time, device model and app
 * background state. It sends the request and, on success, stores the current time as the new last
 * sync time. A disabled module and a failed call are both thrown as exceptions rather than
 * returned.
 */
package com.moengage.pushamp.internal.repository

import android.os.Build
import com.moengage.core.MoEAppStateHelper
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.pushamp.internal.model.CampaignData
import com.moengage.pushamp.internal.model.PushAmpSyncPayload
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.repository.local.LocalRepository
import com.moengage.pushamp.internal.repository.remote.RemoteRepository

internal class PushAmpRepository(
    private val localRepository: LocalRepository,
    private val remoteRepository: RemoteRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository by localRepository, RemoteRepository by remoteRepository {

    /**
     * All four checks must pass; isSdkEnabled and isStorageAndAPICallEnabled are delegated to
     * localRepository.
     */
    private fun isModuleEnabled(): Boolean {
        return isSdkEnabled() && sdkInstance.remoteConfig.isAppEnabled &&
            sdkInstance.remoteConfig.moduleStatus.isPushAmpEnabled &&
            isStorageAndAPICallEnabled()
    }

    fun fetchCampaigns(fromAppOpen: Boolean): CampaignData {
        if (!isModuleEnabled()) {
            throw NetworkRequestDisabledException("Account/SDK/Feature disabled.")
        }
        val baseRequest = getBaseRequest()
        // last_updated is the stored millis of the previous successful sync, sent as a string.
        val queryParams = getQueryParams()
            .putBoolean("on_app_open", fromAppOpen)
            .putString("last_updated", "${getLastSyncTime()}")
            .putString("model", Build.MODEL)
            .build()
        val request = PushAmpSyncRequest(
            baseRequest,
            PushAmpSyncPayload(queryParams),
            MoEAppStateHelper.isAppBackground()
        )
        // fetchCampaignsFromServer is delegated to remoteRepository.
        val result = fetchCampaignsFromServer(request)
        return when (result) {
            is ResultSuccess -> {
                // The time is saved only on success, so after a failed call the next sync sends
                // the same last_updated again.
                storeLastSyncTime(currentMillis())
                // The cast throws unless the success data is a CampaignData, which is what
                // ResponseParser.parseSyncResponse wraps.
                result.data as CampaignData
            }
            is ResultFailure -> throw NetworkRequestFailedException("API Sync Failed")
        }
    }
}
