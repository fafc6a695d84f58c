/*
 * Registers this object as an app-background listener once per process, and on each move to
 * background asks BackgroundSyncManager to schedule a background sync.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.listeners.AppBackgroundListenerInternal
import com.moengage.core.internal.logger.Logger

internal object PushAmpModuleManager : AppBackgroundListenerInternal {

    private const val tag: String = "PushAmp_4.5.2_PushAmpModuleManager"

    private val lock = Any()
    private var hasInitialised = false

    fun initialiseModule() {

        // Quick check without the lock; the same check is repeated inside the lock so that two
        // concurrent first calls cannot both register the listener.
        if (hasInitialised) {
            return
        }

        synchronized(lock) {
            if (hasInitialised) {
                return
            }
            Logger.print { "$tag initialiseModule() : Initialising Push Amp module" }
            LifecycleManager.addBackgroundListener(this)
            hasInitialised = true
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.print { "$tag onAppBackground() : " }
        BackgroundSyncManager.scheduleBackgroundSync(context)
    }
}
