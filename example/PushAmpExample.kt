/*
 * Drives the push-amp module through one scripted run under Robolectric, taking the host core's
 * role. It registers one SdkInstance per app id in the campaigns file and loads the handler by its
 * class name. It then walks through app open, background, the system starting the sync job,
 * background mode, logout and push amp turned off. Before the first open and before the sync job,
 * queue feeds that moment's campaigns to the InboxServer. step then prints the requests, handed
 * payloads, pending jobs and stored sync times that each action produced.
 */
package example

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.push.pushamp.PushAmpHandler
import com.moengage.pushbase.internal.PushHelper
import inboxserver.InboxServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Does the core's part for the push-amp module under Robolectric, with the stand-ins of stubs/:
 * runs each job once with the campaigns of the file named by -Dcampaigns.
 */
@RunWith(RobolectricTestRunner::class)
class PushAmpExample {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val scheduler = context.getSystemService(JobScheduler::class.java)!!
    /**
     * The push module's list of received payloads, whose entries are maps. step compares its size
     * before and after an action, so it must only grow during a run.
     */
    private val handed = PushHelper.getInstance().payloads
    /**
     * Started while the object is built, so its url exists before the SdkInstances below are
     * created; it is stopped only at the end of run.
     */
    private val server = InboxServer().start()
    /**
     * The top-level keys are app ids, and each maps to an object whose arrays are named by the
     * keys passed to queue, such as before_app_open.
     */
    private val file = JSONObject(File(System.getProperty("campaigns")!!).readText())
    /**
     * toList runs the sequence once, now, so each instance is created and registered exactly once,
     * before the handler is initialised; walking the lazy sequence again would build new
     * instances.
     */
    private val instances = file.keys().asSequence().map { appId ->
        SdkInstance(InstanceMeta(appId), server.url).also { SdkInstanceManager.instances[appId] = it }
    }.toList()

    @Test
    fun run() {
        // Campaigns are queued before the first open so that its fetch has something to return.
        queue("before_app_open")
        // The core loads the module by its class name and calls it through PushAmpHandler.
        val handler = Class.forName("com.moengage.pushamp.internal.PushAmpHandlerImpl")
            .getDeclaredConstructor().newInstance() as PushAmpHandler
        // Must run before the background step: it registers the listener that
        // LifecycleManager.onAppBackground calls.
        handler.initialise(context)

        step("App open, app in the foreground") {
            // Set by hand, because LifecycleManager only ever clears this flag.
            GlobalState.isForeground = true
            instances.forEach { handler.onAppOpen(context, it) }
            // onAppOpen posts its work to each instance's task handler, so the step waits for that
            // work before printing.
            awaitTaskHandlers()
        }
        // Expected to send nothing, since JobsTest shows a second open in a session does not
        // fetch.
        step("App open again in the same session") {
            instances.forEach { handler.onAppOpen(context, it) }
            awaitTaskHandlers()
        }
        step("App goes to the background") {
            LifecycleManager.onAppBackground(context)
        }
        // Queued before the job starts so that the background fetch returns new campaigns.
        queue("before_background_job")
        step("The system starts the sync job") {
            // The system takes a one-off job off the pending list as it starts it.
            val info = scheduler.allPendingJobs.single().also { scheduler.cancel(it.id) }
            // The service class is read from the pending JobInfo, so the run starts whichever
            // service the module scheduled.
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.setupService(Class.forName(info.service.className) as Class<JobService>)
            // Built by hand: only the scheduled id and extras are carried, and every other
            // argument is null, false or 0.
            val params = JobParameters(
                null, null, info.id, info.extras, null, null, 0,
                false, false, false, null, null, null
            )
            // true means the service keeps the job open until the sync calls jobFinished.
            println("onStartJob returned ${service.onStartJob(params)}")
            val job = shadowOf(service)
            // Polls on a pool thread every 20 ms; after 30 seconds get throws a TimeoutException,
            // which ends the run.
            GlobalResources.executor.submit { while (!job.isJobFinished) Thread.sleep(20) }
                .get(30, TimeUnit.SECONDS)
            println("job finished: ${job.isJobFinished}, reschedule asked: ${job.isRescheduleNeeded}")
        }
        // From here on only the first instance is used; instances[0] throws if the campaigns file
        // has no app ids.
        step("Background mode set up for ${instances[0].instanceMeta.instanceId}") {
            handler.setupPushAmpForBackgroundMode(context, instances[0])
            awaitTaskHandlers()
        }
        step("Logout of ${instances[0].instanceMeta.instanceId}, data cleared of the others") {
            handler.onLogout(context, instances[0])
            // The other instances get clearData instead, so both ways of removing the stored sync
            // time are shown.
            instances.drop(1).forEach { handler.clearData(context, it) }
        }
        step("Push amp off for ${instances[0].instanceMeta.instanceId}, app open") {
            // With the flag off, the next open stops before any request, as ErrorPathsTest checks.
            instances[0].remoteConfig.moduleStatus.isPushAmpEnabled = false
            handler.onAppOpen(context, instances[0])
            awaitTaskHandlers()
            // Prints the latest ERROR entry under the Core tag, if there is one, so a refusal
            // logged by the module shows up.
            ShadowLog.getLogsForTag("Core").lastOrNull { it.type == android.util.Log.ERROR }
                ?.let { println("logged: ${it.msg}") }
        }
        server.stop()
    }

    /**
     * For each instance, queues every campaign in its array named key; an app id without that
     * array is skipped and prints nothing.
     */
    private fun queue(key: String) = instances.forEach { instance ->
        val appId = instance.instanceMeta.instanceId
        val campaigns = file.getJSONObject(appId).optJSONArray(key) ?: return@forEach
        for (i in 0 until campaigns.length()) server.queue(appId, campaigns.getJSONObject(i))
        println("queued ${campaigns.length()} campaign(s) for $appId ($key)")
    }

    /**
     * Submits an empty job to each instance's single-thread task handler and waits for it; because
     * that handler runs jobs in order, earlier work has finished when it returns.
     */
    private fun awaitTaskHandlers() = instances.forEach {
        it.taskHandler.submit(Job("EXAMPLE_AWAIT", false) {}).get(30, TimeUnit.SECONDS)
    }

    /** Runs [action], then prints what it handed to the push module, sent and scheduled. */
    private fun step(title: String, action: () -> Unit) {
        println("\n== $title")
        // Sizes are taken before the action so that only what it added is printed; with 3 requests
        // before and 5 after, 2 are listed.
        val payloadsBefore = handed.size
        val requestsBefore = server.requests.size
        action()
        println("requests to the server: ${server.requests.size - requestsBefore}")
        server.requests.drop(requestsBefore).forEach { println("  sent: $it") }
        println("payloads handed to the push module: ${handed.size - payloadsBefore}")
        handed.drop(payloadsBefore).forEach { println("  ${it.toSortedMap()}") }
        // Lists every pending job, not only new ones, so a job scheduled in an earlier step
        // appears again.
        scheduler.allPendingJobs.forEach { printJob(it) }
        instances.forEach {
            // Prints 0 when the key is absent, as after logout or clearData.
            val syncTime = CoreInternalHelper.getDataAccessor(context, it).preference
                .getLong("last_message_sync", 0)
            println("stored sync time of ${it.instanceMeta.instanceId}: $syncTime")
        }
    }

    private fun printJob(job: JobInfo) = println(
        "pending job ${job.id}: latency ${job.minLatencyMillis} ms, deadline " +
            "${job.maxExecutionDelayMillis} ms, network type ${job.networkType}, " +
            "persisted ${job.isPersisted}"
    )
}
