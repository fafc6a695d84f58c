/*
 * Contract for local push-amp state: the stored last sync time, the base request for API calls,
 * clearing stored data, and SDK and storage enablement checks.
 */
package com.moengage.pushamp.internal.repository.local

import com.moengage.core.internal.model.network.BaseRequest
import org.json.JSONException

internal interface LocalRepository {

    fun storeLastSyncTime(lastSyncTime: Long)

    fun getLastSyncTime(): Long

    @Throws(JSONException::class)
    fun getBaseRequest(): BaseRequest

    fun clearData()

    fun isSdkEnabled(): Boolean

    fun isStorageAndAPICallEnabled(): Boolean
}
