/*
 * Builds the JSON body for a push-amp campaign fetch, adding the app-open flag, device model and
 * last sync time to the request's default parameters and nesting them under "query_params".
 */
package com.moengage.pushamp.internal.repository.remote

import android.os.Build
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import org.json.JSONObject

/**
 * @suppress
 */
internal class PayloadBuilder {

    fun buildCampaignFetchPayload(request: PushAmpSyncRequest): JSONObject {
        val requestParams: JsonBuilder = request.defaultParams
        requestParams.putBoolean("on_app_open", request.isFromAppOpen)
            .putString("model", Build.MODEL)
            .putString("last_updated", request.lastSyncTime.toString())
        return JSONObject().put("query_params", requestParams.build())
    }

}
