// Stand-in of the host SDK's core utilities (not part of this module): permissions, time, JSON
// and the base of each request to the server.
package com.moengage.core.internal.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.authorization.AuthorizationHandler
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.RequestBuilder
import com.moengage.core.internal.rest.RequestType
import org.json.JSONObject
import java.util.UUID

object CoreUtils {
    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

fun currentMillis(): Long = System.currentTimeMillis()

class JsonBuilder(private val json: JSONObject = JSONObject()) {
    fun putString(key: String, value: String) = apply { json.put(key, value) }

    fun putBoolean(key: String, value: Boolean) = apply { json.put(key, value) }

    fun build(): JSONObject = json
}

/** Default params: the app id and a device-user id kept in the instance's preferences. */
fun getBaseRequest(context: Context, sdkInstance: SdkInstance): BaseRequest {
    val preference = CoreInternalHelper.getDataAccessor(context, sdkInstance).preference
    val uniqueId = preference.getString("unique_id")
        ?: UUID.randomUUID().toString().also { preference.putString("unique_id", it) }
    val params = JsonBuilder()
        .putString("app_id", sdkInstance.instanceMeta.instanceId)
        .putString("unique_id", uniqueId)
    return BaseRequest(params, null)
}

fun getBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder = Uri.parse(sdkInstance.baseUrl).buildUpon()

/** This stand-in neither signs nor encrypts requests. */
fun getBaseRequestBuilder(
    url: Uri,
    requestType: RequestType,
    sdkInstance: SdkInstance,
    authorizationHandler: AuthorizationHandler,
    encryptionKey: String?
) = RequestBuilder(url, requestType)
