// Stand-in of a later host core's app-state notifier types (not part of this module).
package com.moengage.core.internal.notifier.appstate

enum class AppState { ON_FOREGROUND, ON_BACKGROUND }

data class AppStateData(val state: AppState)

interface AppStateObserver {
    fun onStateChange(data: AppStateData)
}
