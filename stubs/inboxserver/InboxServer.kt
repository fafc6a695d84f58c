// Stand-in of the SDK's server (not part of this module): answers POST v1/getAndroidInboxMessages
// on 127.0.0.1 with the campaigns queued for the request's app at or after its last_updated.
package inboxserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class InboxServer {

    private class Campaign(val appId: String, val data: JSONObject, val queuedAt: Long)

    private val campaigns = CopyOnWriteArrayList<Campaign>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The query_params of each request answered, in order. */
    val requests = CopyOnWriteArrayList<JSONObject>()

    /** When not 0, requests are answered with this status and no campaigns. */
    @Volatile
    var failWithStatus = 0

    val url get() = "http://127.0.0.1:${server.address.port}"

    fun queue(appId: String, data: JSONObject) {
        campaigns.add(Campaign(appId, data, System.currentTimeMillis()))
    }

    fun start() = apply {
        server.createContext("/v1/getAndroidInboxMessages", ::answer)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) = exchange.use {
        val query = JSONObject(it.requestBody.reader().readText()).getJSONObject("query_params")
        requests.add(query)
        val appId = query.optString("app_id")
        val since = query.optString("last_updated", "0").toLong()
        val status = failWithStatus.takeIf { s -> s != 0 } ?: 200
        val messages = JSONArray()
        if (status == 200) {
            campaigns.filter { c -> c.appId == appId && c.queuedAt >= since }
                .forEach { c -> messages.put(JSONObject().put("data", c.data)) }
        }
        val body = JSONObject()
            .put("on_app_open", query.optBoolean("on_app_open"))
            .put("messagesInfo", messages)
            .toString().toByteArray()
        it.sendResponseHeaders(status, body.size.toLong())
        it.responseBody.write(body)
        println("inbox server: $status for app $appId, last_updated $since, " +
            "on_app_open ${query.optBoolean("on_app_open")}: ${messages.length()} campaign(s)")
    }
}
