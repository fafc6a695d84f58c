/*
 * Implements the local contract on the SDK preference store, keeping the last sync time under a
 * single key. It delegates base-request building and the enablement checks to core helpers for the
 * given context and SDK instance.
 */
package com.moengage.pushamp.internal.repository.local

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.getBaseRequest

internal class LocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    override fun storeLastSyncTime(lastSyncTime: Long) =
        dataAccessor.preference.putLong("last_message_sync", lastSyncTime)

    /**
     * Returns 0 when no sync time has been stored, which is also the case after clearData.
     */
    override fun getLastSyncTime(): Long =
        dataAccessor.preference.getLong("last_message_sync", 0)

    override fun getBaseRequest(): BaseRequest = getBaseRequest(context, sdkInstance)

    override fun clearData() {
        // Removes only the sync-time key, so the next fetch sends lastSyncTime 0 again.
        dataAccessor.preference.removeKey("last_message_sync")
    }

    override fun isSdkEnabled(): Boolean {
        return CoreInternalHelper.getSdkStatus(context, sdkInstance).isEnabled
    }

    override fun isStorageAndAPICallEnabled(): Boolean =
        CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance)
}
