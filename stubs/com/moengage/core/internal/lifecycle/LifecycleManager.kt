// Stand-in of the host SDK's core lifecycle tracking (not part of this module): keeps the
// background listeners and tells them when the host says the app went to the background.
package com.moengage.core.internal.lifecycle

import android.content.Context
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import java.util.concurrent.CopyOnWriteArrayList

object LifecycleManager {
    val backgroundListeners = CopyOnWriteArrayList<AppBackgroundListenerInternal>()

    fun addBackgroundListener(listener: AppBackgroundListenerInternal) {
        backgroundListeners.add(listener)
    }

    fun onAppBackground(context: Context) {
        GlobalState.isForeground = false
        backgroundListeners.forEach { it.onAppBackground(context) }
    }
}
