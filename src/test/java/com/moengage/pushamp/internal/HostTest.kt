/*
 * Base class that gives each test a fresh host: a started InboxServer, an emptied payload list,
 * the handler loaded by its class name, no registered instances and the app in the background.
 * Tests create instances with instance, which queues campaigns under a random app id. They call
 * await after posting work so that assertions see its results. runSyncJob takes the system's part
 * in starting the scheduled job.
 */
package com.moengage.pushamp.internal

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.push.pushamp.PushAmpHandler
import com.moengage.pushbase.internal.PushHelper
import inboxserver.InboxServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowJobService
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Does the core's part for the tests, as example/PushAmpExample.kt does. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    protected val context: Context = RuntimeEnvironment.getApplication()
    protected val scheduler = context.getSystemService(JobScheduler::class.java)!!
    /**
     * Each test gets its own server, which stopServer ends after the test.
     */
    protected val server = InboxServer().start()
    /**
     * The list belongs to the shared PushHelper, so it is cleared here to drop payloads handed in
     * earlier tests.
     */
    protected val handed = PushHelper.getInstance().payloads.apply { clear() }
    protected val handler = Class.forName("com.moengage.pushamp.internal.PushAmpHandlerImpl")
        .getDeclaredConstructor().newInstance() as PushAmpHandler

    /**
     * JUnit builds a new object for every test, so this resets the shared registry and the
     * foreground flag before each one.
     */
    init {
        SdkInstanceManager.instances.clear()
        GlobalState.isForeground = false
    }

    @After
    fun stopServer() = server.stop()

    /** Registers an instance of a new app id and queues [campaigns] for it. */
    protected fun instance(vararg campaigns: String, baseUrl: String = server.url): SdkInstance {
        // A random id keeps each test's queued campaigns and preferences apart from every other
        // test's.
        val appId = "app-" + UUID.randomUUID()
        campaigns.forEach { server.queue(appId, JSONObject(it)) }
        return SdkInstance(InstanceMeta(appId), baseUrl).also { SdkInstanceManager.instances[appId] = it }
    }

    /**
     * Waits for an empty job on each given instance's task handler; because that handler runs jobs
     * in order, earlier work is done when this returns.
     */
    protected fun await(vararg instances: SdkInstance) = instances.forEach {
        it.taskHandler.submit(Job("TEST_AWAIT", false) {}).get(30, TimeUnit.SECONDS)
    }

    /**
     * 0 means the key was never stored or has been removed.
     */
    protected fun syncTime(instance: SdkInstance) =
        CoreInternalHelper.getDataAccessor(context, instance).preference.getLong("last_message_sync", 0)

    /**
     * Keeps only requests whose app_id is this instance's id, so a test with several instances can
     * check each one.
     */
    protected fun requestsOf(instance: SdkInstance) =
        server.requests.filter { it.getString("app_id") == instance.instanceMeta.instanceId }

    /** Starts the pending sync job as the system would and waits until it has finished. */
    protected fun runSyncJob(): ShadowJobService {
        // single() fails unless exactly one job is pending. The job is cancelled, as the system
        // drops a one-off job it starts, so a job the sync schedules later is the only one left.
        val info = scheduler.allPendingJobs.single().also { scheduler.cancel(it.id) }
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.setupService(Class.forName(info.service.className) as Class<JobService>)
        val params = JobParameters(
            null, null, info.id, info.extras, null, null, 0, false, false, false, null, null, null
        )
        // A false return would mean the service finished at once instead of waiting for the sync
        // to report back.
        assertTrue("the job must stay running until the sync reports back", service.onStartJob(params))
        // Polls every 10 ms on a pool thread until the job has finished; after 30 seconds get
        // throws and the test fails.
        return shadowOf(service).also { job ->
            GlobalResources.executor.submit { while (!job.isJobFinished) Thread.sleep(10) }
                .get(30, TimeUnit.SECONDS)
        }
    }
}
