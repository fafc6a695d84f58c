/*
 * Declares the stored state and checks that the push-amp repository needs: the last sync time, the
 * base request, query parameters, enablement flags and data clearing.
 */
package com.moengage.pushamp.internal.repository.local

import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.JsonObjectBuilder
import org.json.JSONException

internal interface LocalRepository {
    fun storeLastSyncTime(lastSyncTime: Long)

    fun getLastSyncTime(): Long

    @Throws(JSONException::class)
    fun getBaseRequest(): BaseRequest

    fun clearData()

    fun isSdkEnabled(): Boolean

    fun isStorageAndAPICallEnabled(): Boolean

    fun getQueryParams(): JsonObjectBuilder
}
