/*
 * Implements the remote repository by passing the fetch to ApiManager and converting the raw
 * NetworkResponse into a NetworkResult. The conversion uses a ResponseParser created once from the
 * same SDK instance. The call is synchronous and only logs before sending.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushamp.internal.model.PushAmpSyncRequest

internal class RemoteRepositoryImpl(
    private val sdkInstance: SdkInstance,
    private val apiManager: ApiManager
) : RemoteRepository {

    private val tag = "PushAmp_4.5.2_RemoteRepository"

    private val responseParser = ResponseParser(sdkInstance)

    override fun fetchCampaignsFromServer(request: PushAmpSyncRequest): NetworkResult {
        sdkInstance.logger.log {
            "$tag fetchCampaignsFromServer() : Will fetch campaigns from server."
        }
        val response = apiManager.fetchCampaignsFromServer(request)
        return responseParser.parseSyncResponse(response)
    }
}
