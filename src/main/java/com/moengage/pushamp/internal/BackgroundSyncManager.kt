/*
 * Schedules and runs a JobScheduler job that syncs push campaigns for every SDK instance while the
 * app is not in the foreground. scheduleBackgroundSync checks whether any active instance has the
 * feature enabled and queues PushAmpSyncJob with a delay from getBackgroundSyncInterval. When the
 * job fires, onBackgroundSync moves the work to the shared executor, waits for every instance's
 * sync, schedules the next run and only then reports the job complete. A single lock serialises
 * scheduling from this loop and from other callers.
 */
package com.moengage.pushamp.internal

import android.Manifest
import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.JobMeta
import com.moengage.core.internal.model.MoEJobParameters
import com.moengage.core.internal.utils.CoreUtils
import java.util.concurrent.CountDownLatch

internal object BackgroundSyncManager {

    private val tag = MODULE_TAG + BackgroundSyncManager::class.java.simpleName

    /**
     * Guards scheduleBackgroundSync so concurrent callers, such as the reschedule after a sync and
     * setup from a background start, never build and submit the job at the same time.
     */
    private val lock = Any()

    fun scheduleBackgroundSync(context: Context) {
        synchronized(lock) {
            try {
                val activeInstances = SdkInstanceManager.getAllInstances()
                // Nothing is scheduled when no active instance has the feature enabled, and a job
                // that is already pending is left as it is.
                if (!isFeatureEnabledForAnyInstance(context, activeInstances)) {
                    return
                }
                val minimumDelay = getBackgroundSyncInterval(activeInstances)
                scheduleSyncJob(context, minimumDelay)
            } catch (e: Exception) {
                Logger.print(LogLevel.ERROR, e) { "$tag scheduleBackgroundSync() : " }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun scheduleSyncJob(context: Context, minimumDelayDuration: Long) {
        Logger.print { "$tag scheduleSyncJob() : " }
        val jobServiceComponent = ComponentName(context, PushAmpSyncJob::class.java)
        // Reusing the fixed ID makes each schedule call replace a pending sync job rather than add
        // a second one.
        val builder = JobInfo.Builder(PUSH_AMP_SYNC_JOB_ID, jobServiceComponent)
        // The deadline is the delay plus one hour, so with a 900000 ms delay the job must run by
        // 4500000 ms even if its network requirement is not met.
        builder.setOverrideDeadline(minimumDelayDuration + MAX_OVERRIDE_DELAY)
        builder.setMinimumLatency(minimumDelayDuration)
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        // Android only allows a persisted job, one that survives a reboot, when the app holds
        // RECEIVE_BOOT_COMPLETED, so persistence is requested only after this runtime check, which
        // is also why the lint warning is suppressed.
        if (CoreUtils.hasPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
            builder.setPersisted(true)
        }
        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val scheduleStatus = jobScheduler.schedule(builder.build())
        Logger.print { "$tag scheduleSyncJob() : Schedule Result $scheduleStatus" }
    }

    /**
     * Syncs campaigns for all instances, schedules the next sync and marks the job
     * described by [jobParameters] as complete.
     */
    fun onBackgroundSync(context: Context, jobParameters: MoEJobParameters) {
        // Runs on the executor rather than the caller's thread because syncCampaigns blocks until
        // every instance has finished.
        val runnable = Runnable {
            syncCampaigns(context)
            scheduleBackgroundSync(context)
            // Completion is reported last, after the next run is already scheduled.
            jobParameters.jobCompleteListener
                .jobComplete(JobMeta(jobParameters.jobParameters, false))
        }
        GlobalResources.executor.submit(runnable)
    }

    private fun syncCampaigns(context: Context) {
        val instances = SdkInstanceManager.getAllInstances().values
        // One count per instance; with no instances the count is zero and await returns at once.
        val latch = CountDownLatch(instances.size)
        instances.forEach {
            it.taskHandler.submit(Job(TAG_BACKGROUND_DATA_SYNC, true) {
                // Instances still count down while the app is in the foreground, so the wait ends
                // even when their sync is skipped.
                if (!GlobalState.isForeground) {
                    PushAmpInstanceProvider.getControllerForInstance(it)
                        .onBackgroundSync(context)
                }
                latch.countDown()
            })
        }
        // Blocks the executor thread until every submitted job has counted down.
        latch.await()
    }
}

/**
 * The ID of the SyncJob. The JOB_IDs of all the OperationServices in a project must be unique.
 */
private const val PUSH_AMP_SYNC_JOB_ID = 20002

/**
 * The time after which JobScheduler is absolutely sure that the job will run.
 */
private const val MAX_OVERRIDE_DELAY = 60 * 60 * 1000
