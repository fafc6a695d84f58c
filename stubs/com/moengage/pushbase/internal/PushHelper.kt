// Stand-in of the SDK's push module (not part of this module): keeps and logs each payload it is
// handed instead of showing a notification.
package com.moengage.pushbase.internal

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class PushHelper private constructor() {

    val payloads = CopyOnWriteArrayList<Map<String, String>>()

    fun handlePushPayload(context: Context, payload: Map<String, String>) {
        payloads.add(payload)
        Log.i("PushBase", "handlePushPayload() : $payload")
    }

    companion object {
        private val instance = PushHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
