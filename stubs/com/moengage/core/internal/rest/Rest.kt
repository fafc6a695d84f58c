// Stand-in of the host SDK's core REST client (not part of this module): a real HTTP call with
// the request's JSON body.
package com.moengage.core.internal.rest

import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URI

/**
 * RequestBuilder collects the body and the connection-close flag into a Request, which RestClient
 * sends over HttpURLConnection. Below status 400 it reads the input stream, otherwise the error
 * stream, with an empty string when there is no stream, and it disconnects in finally.
 */
sealed class NetworkResponse

class ResponseSuccess(val data: String) : NetworkResponse()

class ResponseFailure(val errorCode: Int, val errorMessage: String) : NetworkResponse()

enum class RequestType { POST }

class Request(
    val uri: Uri,
    val requestType: RequestType,
    val body: JSONObject?,
    val shouldCloseConnection: Boolean
)

class RequestBuilder(private val uri: Uri, private val requestType: RequestType) {
    private var body: JSONObject? = null
    private var shouldCloseConnection = false

    fun addBody(body: JSONObject) = apply { this.body = body }

    fun configureConnectionCaching(shouldCloseConnection: Boolean) =
        apply { this.shouldCloseConnection = shouldCloseConnection }

    fun build() = Request(uri, requestType, body, shouldCloseConnection)
}

/** Throws on a connection error; answers ResponseSuccess on 200, ResponseFailure otherwise. */
class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    fun executeRequest(): NetworkResponse {
        val connection = URI(request.uri.toString()).toURL().openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            connection.setRequestProperty("Content-Type", "application/json")
            if (request.shouldCloseConnection) connection.setRequestProperty("Connection", "close")
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            sdkInstance.logger.log { "RestClient executeRequest() : ${request.uri} answered $code" }
            return if (code == 200) ResponseSuccess(text) else ResponseFailure(code, text)
        } finally {
            connection.disconnect()
        }
    }
}
