/*
 * JobService that runs the background message sync. onStartJob wraps the system job parameters,
 * with this service as the completion listener, and hands them to BackgroundSyncManager. When that
 * work ends, it calls jobComplete, which finishes the job using the reschedule flag carried in
 * JobMeta.
 */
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

@Keep
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class PushAmpSyncJob : JobService(), OnJobCompleteListener {

    private val tag: String = "PushAmp_4.5.2_PushAmpSyncJob"

    override fun onStartJob(params: JobParameters): Boolean {
        try {
            Logger.print { "$tag onStartJob() : Sync job triggered will try to fetch messages from server." }
            BackgroundSyncManager.onBackgroundSync(applicationContext, MoEJobParameters(params, this))
            // The sync goes on in the background, so the job stays running until jobComplete().
            return true
        } catch (e: Exception) {
            // If starting the sync throws, the method falls through to return false, so the system
            // treats the job as already done.
            Logger.print(LogLevel.ERROR, e) { "$tag onStartJob() : " }
        }
        return false
    }

    /**
     * Returning false asks the system not to reschedule a job it stops before completion.
     */
    override fun onStopJob(params: JobParameters): Boolean = false

    override fun jobComplete(jobMeta: JobMeta) {
        try {
            Logger.print { "$tag jobComplete() : Job completed. Releasing lock." }
            // This must be called once for a job whose onStartJob returned true, or the system
            // keeps the job, and its wake lock, active.
            jobFinished(jobMeta.jobParameters, jobMeta.isRescheduleRequired)
        } catch (e: Exception) {
            Logger.print(LogLevel.ERROR, e) { "$tag jobComplete() : " }
        }
    }
}
