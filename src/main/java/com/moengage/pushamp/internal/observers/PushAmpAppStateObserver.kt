/*
 * Reacts to app state changes for one SDK instance: on a move to the foreground it reports an
 * interaction to that instance's push-amp controller, and it logs and swallows any error.
 */
package com.moengage.pushamp.internal.observers

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.appstate.AppStateObserver
import com.moengage.pushamp.internal.PushAmpInstanceProvider

class PushAmpAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver {
    private val tag = "PushAmp_6.1.0_InAppAppStateObserver"

    override fun onStateChange(data: AppStateData) {
        try {
            sdkInstance.logger.log { "$tag onStateChange() : $data" }
            when (data.state) {
                // The controller is fetched for this instance on each call, and every other state
                // falls to the empty branch and is ignored.
                AppState.ON_FOREGROUND -> PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
                    .onAppInteraction(context, true)
                else -> {}
            }
        } catch (t: Throwable) {
            // Catching Throwable keeps a controller failure from propagating back to the code that
            // notified this observer.
            sdkInstance.logger.log(LogLevel.ERROR, t) {
                "$tag onStateChange() : "
            }
        }
    }
}
