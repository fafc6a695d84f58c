// Stand-in of the host SDK's core listener types (not part of this module).
package com.moengage.core.internal.listeners

import android.content.Context
import com.moengage.core.internal.model.JobMeta

interface OnJobCompleteListener {
    fun jobComplete(jobMeta: JobMeta)
}

interface AppBackgroundListenerInternal {
    fun onAppBackground(context: Context)
}
