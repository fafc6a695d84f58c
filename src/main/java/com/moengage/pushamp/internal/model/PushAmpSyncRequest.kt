/*
 * Carries a base request together with the last sync time and an app-open flag for a message sync,
 * and passes the connection-close flag on to BaseRequest.
 */
package com.moengage.pushamp.internal.model

import com.moengage.core.internal.model.network.BaseRequest

internal class PushAmpSyncRequest(
        baseRequest: BaseRequest,
        val lastSyncTime: Long,
        val isFromAppOpen: Boolean,
        shouldCloseConnectionAfterRequest: Boolean
) : BaseRequest(baseRequest, shouldCloseConnectionAfterRequest)
