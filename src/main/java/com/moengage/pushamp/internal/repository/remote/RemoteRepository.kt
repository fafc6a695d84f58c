package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.model.NetworkResult
import com.moengage.pushamp.internal.model.PushAmpSyncRequest

/**
 * Callers receive a parsed NetworkResult, never the raw network response.
 */
internal interface RemoteRepository {

    /**
     * Returns a success result carrying [com.moengage.pushamp.internal.model.CampaignData], or a
     * failure result.
     */
    fun fetchCampaignsFromServer(request: PushAmpSyncRequest): NetworkResult
}
