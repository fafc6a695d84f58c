/*
 * Checks the cases where the module must do little or nothing: disabled instances, failed or
 * throwing requests, the skips of a repeated app open, and a sync job started while the app is in
 * the foreground. Every test creates its own instances through HostTest, so no two tests share an
 * app id or queued campaigns.
 */
package com.moengage.pushamp.internal

import com.moengage.core.internal.authorization.AuthorizationHandler
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.pushamp.internal.model.PushAmpSyncRequest
import com.moengage.pushamp.internal.repository.remote.ApiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** The error paths and rules that the jobs rest on. */
class ErrorPathsTest : HostTest() {

    @Test
    fun `nothing is sent while the SDK, the app or push amp is disabled`() {
        // Each instance turns off just one of the three conditions, so any one of them alone must
        // stop the open.
        val sdkOff = instance().apply { sdkStatus = SdkStatus(false) }
        val appOff = instance().apply { remoteConfig.isAppEnabled = false }
        val pushAmpOff = instance().apply { remoteConfig.moduleStatus.isPushAmpEnabled = false }
        for (app in listOf(sdkOff, appOff, pushAmpOff)) {
            handler.onAppOpen(context, app)
            await(app)
            // Stays false because the open stops before fetching.
            assertFalse(PushAmpInstanceProvider.getControllerForInstance(app).hasSyncedInSession)
        }
        assertEquals(0, server.requests.size)
        // One log line is expected per disabled open, matched by the end of its message.
        assertEquals(3, ShadowLog.getLogsForTag("Core").count { it.msg.endsWith("Account or SDK Disabled.") })
    }

    @Test
    fun `a failed request hands nothing on, keeps the sync time and is retried on the next app open`() {
        val app = instance("""{"gcm_title": "Sale"}""")
        // A nonzero status makes the server fail the request; setting it back to 0 below restores
        // normal answers.
        server.failWithStatus = 500
        handler.onAppOpen(context, app)
        await(app)
        assertEquals(1, server.requests.size)
        assertTrue(handed.isEmpty())
        // The sync time stays 0 after the failure, and the retry below shows that a failed open
        // does not count as the session's sync.
        assertEquals(0, syncTime(app))

        server.failWithStatus = 0
        handler.onAppOpen(context, app)
        await(app)
        // last_updated is sent as the string of the stored sync time, which is still 0 here.
        assertEquals("0", server.requests[1].get("last_updated"))
        assertEquals("Sale", handed.single()["gcm_title"])
    }

    @Test
    fun `the api manager turns any throwable into failure -100`() {
        // A base url without a scheme makes the request throw, and ApiManager must return that as
        // a failure rather than let it escape.
        val app = instance(baseUrl = "no scheme")
        val request = PushAmpSyncRequest(BaseRequest(JsonBuilder(), null), 0, true, false)
        val response = ApiManager(app, AuthorizationHandler()).fetchCampaignsFromServer(request)
        assertEquals(-100, (response as ResponseFailure).errorCode)
    }

    @Test
    fun `an app open fetches first in a session, then only after the delay`() {
        val app = instance()
        val repository = PushAmpInstanceProvider.getRepositoryForInstance(context, app)
        // Although the stored time is now, the first open of the session still fetches; the second
        // finds a sync younger than MINIMUM_SYNC_DELAY and is skipped.
        repository.storeLastSyncTime(System.currentTimeMillis())
        handler.onAppOpen(context, app)
        await(app)
        handler.onAppOpen(context, app)
        await(app)
        assertEquals(1, server.requests.size)

        // Moving the stored time more than MINIMUM_SYNC_DELAY into the past lets a later open in
        // the same session fetch again.
        repository.storeLastSyncTime(System.currentTimeMillis() - MINIMUM_SYNC_DELAY - 1000)
        handler.onAppOpen(context, app)
        await(app)
        assertEquals(2, server.requests.size)
    }

    @Test
    fun `no job is scheduled when no instance has push amp on`() {
        // This is the only registered instance, so no instance has push amp on.
        instance().remoteConfig.moduleStatus.isPushAmpEnabled = false
        handler.initialise(context)
        LifecycleManager.onAppBackground(context)
        assertTrue(scheduler.allPendingJobs.isEmpty())
    }

    @Test
    fun `the sync job fetches nothing in the foreground yet finishes`() {
        instance("""{"gcm_title": "Sale"}""")
        handler.initialise(context)
        LifecycleManager.onAppBackground(context)
        // The job is scheduled in the background, then the flag is set back before the job starts,
        // so the job finds the app in the foreground.
        GlobalState.isForeground = true
        val job = runSyncJob()
        assertTrue(job.isJobFinished)
        // The job still reports completion and asks for no reschedule, so a start in the
        // foreground neither fetches nor leaves the job hanging.
        assertFalse(job.isRescheduleNeeded)
        assertEquals(0, server.requests.size)
    }
}
