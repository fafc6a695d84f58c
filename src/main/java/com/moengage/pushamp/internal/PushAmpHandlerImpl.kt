/*
 * Implements the core module's PushAmpHandler by forwarding each callback to the cached controller
 * for the given instance, or to the module and background-sync managers.
 */
package com.moengage.pushamp.internal

import android.content.Context
import androidx.annotation.Keep
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.push.pushamp.PushAmpHandler

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
internal class PushAmpHandlerImpl : PushAmpHandler {

    override fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
            .onAppInteraction(context, fromAppOpen = true)
    }

    override fun onLogout(context: Context, sdkInstance: SdkInstance) {
        PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
            .onLogout(context)
    }

    override fun initialise(context: Context) {
        PushAmpModuleManager.initialiseModule()
    }

    override fun setupPushAmpForBackgroundMode(context: Context, sdkInstance: SdkInstance) {
        // Background setup first runs the same due check as an app interaction, using the
        // background interval, and then schedules the periodic job.
        PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
            .onAppInteraction(context, fromAppOpen = false)

        BackgroundSyncManager.scheduleBackgroundSync(context)
    }

    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
            .clearData(context)
    }
}
