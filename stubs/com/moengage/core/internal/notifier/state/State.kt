// Stand-in of a later host core's user-state notifier types (not part of this module).
package com.moengage.core.internal.notifier.state

enum class State { LOGOUT_STARTED, LOGOUT_COMPLETED }

data class UserStateData(val state: State)

interface UserStateObserver {
    fun onStateChange(data: UserStateData)
}
