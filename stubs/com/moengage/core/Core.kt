// Stand-in of the host SDK's core (not part of this module): the public helpers the module calls.
package com.moengage.core

import com.moengage.core.internal.global.GlobalState

object LogLevel {
    const val ERROR = 1
}

object MoEAppStateHelper {
    fun isAppBackground(): Boolean = !GlobalState.isForeground
}
