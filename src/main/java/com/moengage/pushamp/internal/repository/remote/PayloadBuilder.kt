/*
 * Builds the JSON body for the campaign fetch. It takes the request's default params and adds the
 * app-open flag, the device model and the last sync time as a string, then wraps the result under
 * a query_params key.
 */
package com.moengage.pushamp.internal.repository.remote

import android.os.Build
import androidx.annotation.VisibleForTesting
import com.moengage.pushamp.internal.PARAM_LAST_UPDATED
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import org.json.JSONObject

internal class PayloadBuilder {
    fun buildCampaignFetchPayload(request: PushAmpSyncRequest): JSONObject {
        val queryParams = request.defaultParams
            .putBoolean(PARAM_IS_APP_OPEN, request.isFromAppOpen)
            .putString("model", Build.MODEL)
            .putString(PARAM_LAST_UPDATED, request.lastSyncTime.toString())

        return JSONObject().put("query_params", queryParams.build())
    }
}

@VisibleForTesting
internal const val PARAM_IS_APP_OPEN = "on_app_open"
