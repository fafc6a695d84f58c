// Stand-in of the host SDK's core logger (not part of this module): writes to android.util.Log.
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

class Logger(private val instanceId: String) {

    fun log(logLevel: Int = DEBUG, throwable: Throwable? = null, message: () -> String) =
        write(logLevel, throwable, "$instanceId ${message()}")

    companion object {
        const val ERROR = LogLevel.ERROR
        private const val DEBUG = 4

        fun print(logLevel: Int = DEBUG, throwable: Throwable? = null, message: () -> String) =
            write(logLevel, throwable, message())

        private fun write(logLevel: Int, throwable: Throwable?, message: String) {
            // Every level but ERROR goes out as Log.DEBUG here, unlike the SDK's logger, which
            // keeps its levels apart.
            val priority = if (logLevel == ERROR) Log.ERROR else Log.DEBUG
            Log.println(priority, "Core", message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }
}
