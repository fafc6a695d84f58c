/*
 * Tests response parsing and request payload building directly, without the server or task
 * handlers. The parser must never throw: a blank, malformed or campaign-less body gives an empty
 * list.
 */
package com.moengage.pushamp.internal

import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.repository.remote.PayloadBuilder
import com.moengage.pushamp.internal.repository.remote.ResponseParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteRulesTest {
    private val parser = ResponseParser(SdkInstance(InstanceMeta("app"), "http://localhost"))

    @Test
    fun `a body without campaigns gives an empty list`() {
        // The cases are blank text, no messagesInfo, broken JSON and a messagesInfo that is not an
        // array. The body is the assertion message, so a failure names its case.
        for (body in listOf(" ", """{"on_app_open": true}""", "{not json", """{"messagesInfo": 3}""")) {
            assertEquals(body, emptyList<Map<String, String>>(), parser.processSuccessResponse(body).campaigns)
        }
    }

    @Test
    fun `entries are parsed one by one and the source keys are set by the module`() {
        // Four entries: a full one whose source keys come from the server, a bare string, an
        // object without data, and data holding a number.
        val body = """{"on_app_open": true, "messagesInfo": [
            {"data": {"gcm_title": "Sale", "moe_push_source": "server", "from_appOpen": "false"}},
            "not an entry",
            {"meta": {}},
            {"data": {"gcm_title": "News", "count": 2}}]}"""
        assertEquals(
            listOf(
                mapOf("gcm_title" to "Sale", "moe_push_source" to "remote_inbox", "from_appOpen" to "true"),
                emptyMap(),
                mapOf("gcm_title" to "News", "count" to "2", "moe_push_source" to "remote_inbox", "from_appOpen" to "true")
            ),
            parser.processSuccessResponse(body).campaigns
        )
    }

    @Test
    fun `the payload carries the default params, app open, model and last sync time`() {
        // The default params come from the BaseRequest's JsonBuilder and must appear unchanged in
        // query_params.
        val base = BaseRequest(JsonBuilder().putString("app_id", "app").putString("unique_id", "u1"), null)
        val query = PayloadBuilder()
            .buildCampaignFetchPayload(PushAmpSyncRequest(base, 1234L, true, false))
            .getJSONObject("query_params")
        assertEquals("app", query.getString("app_id"))
        assertEquals("u1", query.getString("unique_id"))
        assertEquals(true, query.get("on_app_open"))
        // The device model that Robolectric reports.
        assertEquals("robolectric", query.getString("model"))
        // The last sync time 1234 is sent as the string "1234", while on_app_open stays a boolean.
        assertEquals("1234", query.get("last_updated"))
    }
}
