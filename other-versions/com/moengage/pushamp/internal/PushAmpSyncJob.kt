package com.moengage.pushamp.internal

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import androidx.annotation.Keep
import com.moengage.core.LogLevel
import com.moengage.core.internal.listeners.OnJobCompleteListener
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.JobMeta
import com.moengage.core.internal.model.MoEJobParameters

/**
 * The type Push notification sync job.
 *
 * It will be called once the job is triggered by the system
 */
@Keep
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class PushAmpSyncJob : JobService(), OnJobCompleteListener {

    private val tag = "PushAmp_4.6.0_PushAmpSyncJob"

    override fun onStartJob(params: JobParameters): Boolean {
        try {
            Logger.print {
                "$tag onStartJob() : Sync job triggered will try to fetch messages from server."
            }
            BackgroundSyncManager.onBackgroundSync(applicationContext, MoEJobParameters(params, this))
            // The sync goes on in the background, so the job stays running until jobComplete().
            return true
        } catch (e: Exception) {
            Logger.print(LogLevel.ERROR, e) {
                "$tag onStartJob() : "
            }
        }
        // Reached only when the sync could not be started, so no work is left running.
        return false
    }

    /**
     * Returning false asks the system not to reschedule this job when it is stopped early.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }

    override fun jobComplete(jobMeta: JobMeta) {
        try {
            Logger.print {
                "$tag jobComplete() : Job completed. Releasing lock."
            }
            // Completes the job with the reschedule flag carried by the caller's JobMeta.
            jobFinished(jobMeta.jobParameters, jobMeta.isRescheduleRequired)
        } catch (e: Exception) {
            Logger.print(LogLevel.ERROR, e) {
                "$tag jobComplete() : "
            }
        }
    }
}
