/*
 * Listens for user state changes and starts push-amp logout handling for its SDK instance when a
 * logout begins. Every other state is ignored.
 */
package com.moengage.pushamp.internal.observers

import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.notifier.state.UserStateObserver
import com.moengage.pushamp.internal.PushAmpInstanceProvider

internal class PushAmpUserStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : UserStateObserver {

    private val tag = "PushAmp_5.3.0_PushAmpUserStateObserver"

    override fun onStateChange(data: UserStateData) {
        try {
            sdkInstance.logger.log(message = { "$tag onStateChange() : $data" })
            when (data.state) {
                State.LOGOUT_STARTED -> {
                    // The controller is looked up for this SDK instance on each call, so the
                    // logout work stays tied to that instance.
                    val controller = PushAmpInstanceProvider.getControllerForInstance(sdkInstance)
                    controller.onLogout(context)
                }
                else -> Unit
            }
        } catch (throwable: Throwable) {
            // Any Throwable is caught and logged at error level rather than rethrown, so a failure
            // here does not reach the code that reported the state change.
            sdkInstance.logger.log(Logger.ERROR, throwable = throwable) { "$tag onStateChange() : " }
        }
    }
}
