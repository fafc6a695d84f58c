// Stand-in of the host SDK's core models (not part of this module). An SdkInstance holds the
// state the host sets: its server address, SDK status and remote config.
package com.moengage.core.internal.model

import android.app.job.JobParameters
import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.listeners.OnJobCompleteListener
import com.moengage.core.internal.logger.Logger

class SdkInstance(val instanceMeta: InstanceMeta, val baseUrl: String) {
    val logger = Logger(instanceMeta.instanceId)
    val taskHandler = TaskHandler()
    val remoteConfig = RemoteConfig()
    var sdkStatus = SdkStatus(true)
}

/** The instance id is the app id. */
class InstanceMeta(val instanceId: String)

class RemoteConfig {
    var isAppEnabled = true
    val moduleStatus = ModuleStatus()
    var pushAmpSyncInterval = 15 * 60 * 1000L
}

class ModuleStatus {
    var isPushAmpEnabled = true
}

class SdkStatus(val isEnabled: Boolean)

class JobMeta(val jobParameters: JobParameters, val isRescheduleRequired: Boolean)

class MoEJobParameters(
    val jobParameters: JobParameters,
    val jobCompleteListener: OnJobCompleteListener
)

sealed class NetworkResult

class ResultSuccess(val data: Any) : NetworkResult()

class ResultFailure : NetworkResult()
