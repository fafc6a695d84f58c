// Stand-in of the host SDK's core (not part of this module): the interface through which the
// core calls the push-amp module, which it loads by the class name of PushAmpHandlerImpl.
package com.moengage.core.internal.push.pushamp

import android.content.Context
import com.moengage.core.internal.model.SdkInstance

interface PushAmpHandler {
    fun initialise(context: Context)

    fun onAppOpen(context: Context, sdkInstance: SdkInstance)

    fun onLogout(context: Context, sdkInstance: SdkInstance)

    fun setupPushAmpForBackgroundMode(context: Context, sdkInstance: SdkInstance)

    fun clearData(context: Context, sdkInstance: SdkInstance)
}
