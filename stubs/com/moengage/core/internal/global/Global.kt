// Stand-in of the host SDK's core global state (not part of this module).
package com.moengage.core.internal.global

import java.util.concurrent.Executors

object GlobalResources {
    val executor = Executors.newCachedThreadPool()
}

object GlobalState {
    /** Set by the host as the app comes to the foreground or goes to the background. */
    @Volatile
    var isForeground = false
}
