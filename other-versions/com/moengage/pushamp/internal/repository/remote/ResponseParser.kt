/*
 * Turns a sync network response into a NetworkResult. A successful body is decoded into one string
 * map per message, with two marker keys added to each map. Parsing errors never propagate. A
 * message that fails is logged and skipped, and a body that fails to decode gives an empty
 * CampaignData.
 */
package com.moengage.pushamp.internal.repository.remote

import androidx.annotation.VisibleForTesting
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.utils.getPayloadParserJsonSerializer
import com.moengage.pushamp.internal.model.CampaignData
import com.moengage.pushamp.internal.model.PushAmpSyncResponse
import kotlinx.serialization.json.JsonPrimitive

internal class ResponseParser(private val sdkInstance: SdkInstance) {
    /**
     * A failure response becomes a ResultFailure that carries no details.
     */
    fun parseSyncResponse(response: NetworkResponse): NetworkResult {
        return when (response) {
            is ResponseSuccess -> ResultSuccess(processSuccessResponse(response.data))
            is ResponseFailure -> ResultFailure()
        }
    }

    @VisibleForTesting
    internal fun processSuccessResponse(responseBody: String): CampaignData {
        return try {
            // A blank body such as "" or "  " returns an empty list without decoding, and the
            // return leaves the whole try expression.
            if (responseBody.isBlank()) return CampaignData(emptyList())
            val response = getPayloadParserJsonSerializer()
                .decodeFromString(PushAmpSyncResponse.serializer(), responseBody)
            val messages = ArrayList<Map<String, String>>(response.messagesInfo.size)
            response.messagesInfo.forEach {
                try {
                    // A message with empty data still adds an empty map, without marker keys,
                    // instead of being dropped.
                    if (it.data.isEmpty()) {
                        messages.add(emptyMap())
                        return@forEach
                    }
                    // These markers overwrite any server keys with the same names and need data to
                    // be a mutable map.
                    it.data["moe_push_source"] = JsonPrimitive("remote_inbox")
                    it.data["from_appOpen"] = JsonPrimitive(response.isAppOpen.toString())
                    // Primitive values use their content, so the JSON "abc" becomes abc without
                    // quotes, while nested objects and arrays become their JSON text.
                    messages.add(it.data.mapValues { (_, value) ->
                        if (value is JsonPrimitive) value.content else value.toString()
                    })
                } catch (throwable: Throwable) {
                    sdkInstance.logger.log(
                        LogLevel.ERROR,
                        throwable
                    ) { "$tag processSuccessResponse() : Error parsing message: $it" }
                }
            }
            CampaignData(messages)
        } catch (throwable: Throwable) {
            // This is reached when the body as a whole cannot be decoded.
            sdkInstance.logger.log(LogLevel.ERROR, throwable) {
                "$tag processSuccessResponse() : "
            }
            CampaignData(emptyList())
        }
    }

    private val tag = "PushAmp_6.2.2_ResponseParser"
}
