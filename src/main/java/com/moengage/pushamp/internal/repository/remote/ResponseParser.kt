/*
 * Turns a campaign fetch response into a NetworkResult. A success body is parsed as JSON, and each
 * object in the messagesInfo array becomes a string map of its data object, tagged with a push
 * source and the top-level on_app_open flag. A blank or malformed body, or a missing array, gives
 * empty CampaignData instead of an error, and a bad entry is logged and skipped.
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
import com.moengage.pushamp.internal.model.CampaignData
import org.json.JSONObject

internal class ResponseParser(private val sdkInstance: SdkInstance) {

    private val tag = "PushAmp_4.5.2_ResponseParser"

    fun parseSyncResponse(response: NetworkResponse): NetworkResult {
        return when (response) {
            is ResponseSuccess -> {
                ResultSuccess(processSuccessResponse(response.data))
            }
            is ResponseFailure -> {
                // The failure carries no detail, so the status code and message of the response
                // are dropped here.
                ResultFailure()
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun processSuccessResponse(responseBody: String): CampaignData {
        return try {
            if (responseBody.isBlank()) {
                return CampaignData(emptyList())
            }
            val responseJson = JSONObject(responseBody)
            // A missing flag defaults to false, and the one value applies to every campaign in
            // this response.
            val isAppOpen = responseJson.optBoolean(RESPONSE_ATTR_ON_APP_OPEN, false)

            if (!responseJson.has(RESPONSE_ATTR_MESSAGE_INFO)) {
                return CampaignData(emptyList())
            }
            val payloads = responseJson.getJSONArray(RESPONSE_ATTR_MESSAGE_INFO)
            val campaigns = ArrayList<Map<String, String>>(payloads.length())
            for (index in 0 until payloads.length()) {
                try {
                    // The try inside the loop stops one malformed entry from discarding the rest.
                    // For example, if the second of three entries is not an object, two maps are
                    // returned.
                    campaigns.add(jsonPayloadToMap(payloads.getJSONObject(index), isAppOpen))
                } catch (e: Exception) {
                    sdkInstance.logger.log(LogLevel.ERROR, e) {
                        "$tag parseSyncResponse() : "
                    }
                }
            }
            return CampaignData(campaigns)
        } catch (e: Exception) {
            sdkInstance.logger.log(LogLevel.ERROR, e) {
                "$tag processSuccessResponse() : "
            }
            CampaignData(emptyList())
        }
    }

    private fun jsonPayloadToMap(payload: JSONObject, isAppOpen: Boolean): Map<String, String> {
        // An entry without a data object still adds an empty, untagged map to the campaign list.
        if (!payload.has(RESPONSE_ATTR_RESPONSE_DATA)) {
            return emptyMap()
        }
        val payloadJson = payload.getJSONObject(RESPONSE_ATTR_RESPONSE_DATA)
        val payloadMap = jsonToMap(payloadJson)
        // These keys are written after copying, so they override any server keys with the same
        // names.
        payloadMap["moe_push_source"] = "remote_inbox"
        payloadMap["from_appOpen"] = isAppOpen.toString()
        return payloadMap
    }

    private fun jsonToMap(payloadJson: JSONObject): HashMap<String, String> {
        val map = HashMap<String, String>(payloadJson.length())
        payloadJson.keys().forEach { key ->
            map[key] = payloadJson.getString(key)
        }
        return map
    }
}

private const val RESPONSE_ATTR_RESPONSE_DATA = "data"

private const val RESPONSE_ATTR_ON_APP_OPEN = "on_app_open"

private const val RESPONSE_ATTR_MESSAGE_INFO = "messagesInfo"
