/*
 * Sends a POST request that asks the server for inbox push campaigns and returns the raw network
 * response without interpreting it. The URI comes from the SDK instance's base URI builder with a
 * fixed path appended. The body comes from PayloadBuilder. Authorization and the optional
 * encryption key are applied by the shared base request builder, and RestClient executes the
 * request. Anything thrown along the way is logged and turned into a failure response instead of
 * propagating.
 */
package com.moengage.pushamp.internal.repository.remote

import com.moengage.core.LogLevel
import com.moengage.core.internal.authorization.AuthorizationHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.pushamp.internal.model.PushAmpSyncRequest

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val authorizationHandler: AuthorizationHandler
) {

    private val tag = "PushAmp_4.5.2_ApiManager"

    fun fetchCampaignsFromServer(request: PushAmpSyncRequest): NetworkResponse {
        return try {
            val uri = getBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v1/getAndroidInboxMessages")
                .build()

            // The encryption key is taken from the request, and connection caching is configured
            // from the request's close-after-request flag.
            val baseRequest = getBaseRequestBuilder(
                url = uri,
                requestType = RequestType.POST,
                sdkInstance = sdkInstance,
                authorizationHandler = authorizationHandler,
                encryptionKey = request.networkDataEncryptionKey
            )
                .apply {
                    addBody(PayloadBuilder().buildCampaignFetchPayload(request))
                }.configureConnectionCaching(request.shouldCloseConnectionAfterRequest)
                .build()

            RestClient(baseRequest, sdkInstance).executeRequest()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) {
                "$tag fetchCampaignsFromServer() "
            }
            // Callers always receive a NetworkResponse, never an exception, so ResponseParser maps
            // this case to ResultFailure.
            ResponseFailure(-100, "")
        }
    }
}
