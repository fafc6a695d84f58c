/*
 * Runs each job of the push-amp module the way the core calls it and checks the visible effects:
 * requests at the server, payloads handed to the push module, the stored sync time and the pending
 * job. The payload maps show the moe_push_source and from_appOpen keys that the module adds to
 * each fetched campaign.
 */
package com.moengage.pushamp.internal

import android.Manifest
import android.app.job.JobInfo
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.notifier.appstate.AppState
import com.moengage.core.internal.notifier.appstate.AppStateData
import com.moengage.core.internal.notifier.state.State
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.pushamp.internal.observers.PushAmpAppStateObserver
import com.moengage.pushamp.internal.observers.PushAmpUserStateObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One test per job of the module, each through PushAmpHandlerImpl as the core calls it. */
class JobsTest : HostTest() {

    @Test
    fun `module start registers the background listener once`() {
        handler.initialise(context)
        handler.initialise(context)
        // The listener is counted by identity, so the test fails if the second initialise adds it
        // again.
        assertEquals(1, LifecycleManager.backgroundListeners.count { it === PushAmpModuleManager })
    }

    @Test
    fun `app open hands the campaigns on, stores the sync time and skips a second open`() {
        GlobalState.isForeground = true
        val app = instance("""{"gcm_title": "Sale"}""")
        val before = System.currentTimeMillis()
        handler.onAppOpen(context, app)
        await(app)
        // A campaign fetched on an app open carries from_appOpen "true"; handed holds only this
        // test's payloads because HostTest cleared it.
        assertEquals(listOf(mapOf("gcm_title" to "Sale", "moe_push_source" to "remote_inbox", "from_appOpen" to "true")), handed)
        assertEquals(true, server.requests.single().get("on_app_open"))
        // The stored time must fall between the moment before the open and the moment after it
        // finished.
        assertTrue(syncTime(app) in before..System.currentTimeMillis())
        assertTrue(PushAmpInstanceProvider.getControllerForInstance(app).hasSyncedInSession)

        handler.onAppOpen(context, app)
        await(app)
        // Still one request, because the second open in the session does not fetch.
        assertEquals(1, server.requests.size)
    }

    @Test
    fun `background mode fetches as no app open and schedules the sync job`() {
        val app = instance("""{"gcm_title": "Later"}""")
        handler.setupPushAmpForBackgroundMode(context, app)
        await(app)
        // Background mode sends on_app_open as false and marks payloads from_appOpen "false",
        // unlike an app open.
        assertEquals(false, server.requests.single().get("on_app_open"))
        assertEquals("false", handed.single()["from_appOpen"])
        assertEquals(20002, scheduler.allPendingJobs.single().id)
    }

    @Test
    fun `going to the background schedules the job at the shortest interval`() {
        handler.initialise(context)
        // With intervals of 40 and 20 minutes the job uses the smaller one, 20 minutes, as
        // getBackgroundSyncInterval takes the minimum.
        instance().remoteConfig.pushAmpSyncInterval = 40 * 60 * 1000L
        instance().remoteConfig.pushAmpSyncInterval = 20 * 60 * 1000L
        LifecycleManager.onAppBackground(context)
        val job = scheduler.getPendingJob(20002)!!
        assertEquals(20 * 60 * 1000L, job.minLatencyMillis)
        assertEquals(80 * 60 * 1000L, job.maxExecutionDelayMillis)
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.networkType)
        // Not persisted while RECEIVE_BOOT_COMPLETED is missing; once it is granted, going to the
        // background again replaces the job under the same id with a persisted one.
        assertFalse(job.isPersisted)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED)
        LifecycleManager.onAppBackground(context)
        assertTrue(scheduler.getPendingJob(20002)!!.isPersisted)
    }

    @Test
    fun `the sync job fetches for every instance, schedules the next and finishes`() {
        val apps = listOf(instance("""{"gcm_title": "One"}"""), instance("""{"gcm_title": "Two"}"""))
        handler.initialise(context)
        LifecycleManager.onAppBackground(context)

        val job = runSyncJob()
        // Compared as sets, because the job may fetch the instances in any order.
        assertEquals(apps.map { it.instanceMeta.instanceId }.toSet(), server.requests.map { it.getString("app_id") }.toSet())
        assertEquals(setOf("One", "Two"), handed.map { it["gcm_title"] }.toSet())
        assertTrue(handed.all { it["from_appOpen"] == "false" })
        assertTrue(job.isJobFinished)
        assertFalse(job.isRescheduleNeeded)
        // A job with the same id is pending again, so the sync keeps itself scheduled.
        assertEquals(20002, scheduler.allPendingJobs.single().id)
    }

    @Test
    fun `logout and clear data remove the sync time so the next request starts from 0`() {
        val apps = listOf(instance(), instance())
        // Both instances fetch once first, so each has a nonzero sync time to remove.
        apps.forEach { handler.onAppOpen(context, it) }
        await(*apps.toTypedArray())
        assertTrue(apps.all { syncTime(it) > 0 })

        handler.onLogout(context, apps[0])
        handler.clearData(context, apps[1])
        apps.forEach { handler.onAppOpen(context, it) }
        await(*apps.toTypedArray())
        apps.forEach { assertEquals("0", requestsOf(it).last().get("last_updated")) }
    }

    @Test
    fun `observers fetch on foreground and log out on logout`() {
        val app = instance("""{"gcm_title": "Hello"}""")
        // The observers are called directly with state data, with no notifier in between.
        PushAmpAppStateObserver(context, app).onStateChange(AppStateData(AppState.ON_FOREGROUND))
        await(app)
        assertEquals("true", handed.single()["from_appOpen"])
        assertTrue(syncTime(app) > 0)

        PushAmpUserStateObserver(context, app).onStateChange(UserStateData(State.LOGOUT_STARTED))
        // No await comes before this check, so the sync time is removed on the calling thread
        // during LOGOUT_STARTED.
        assertEquals(0, syncTime(app))
    }
}
