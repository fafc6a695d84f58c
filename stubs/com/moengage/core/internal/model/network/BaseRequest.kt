// Stand-in of the host SDK's core request model (not part of this module).
package com.moengage.core.internal.model.network

import com.moengage.core.internal.utils.JsonBuilder

open class BaseRequest(
    val defaultParams: JsonBuilder,
    val networkDataEncryptionKey: String?,
    val shouldCloseConnectionAfterRequest: Boolean = false
) {
    constructor(request: BaseRequest, shouldCloseConnectionAfterRequest: Boolean) :
        this(request.defaultParams, request.networkDataEncryptionKey, shouldCloseConnectionAfterRequest)
}
