/*
 * Checks TotoInitWorker and its scheduling through WorkManager's test support. App start enqueues
 * unique periodic work named InitWorker every 24 hours, and a second start keeps the same work.
 * When the test driver releases it, the work fetches JSON from the MockWebServer and writes
 * terms_url into the configuration. The retry test runs doWork directly with a chosen attempt
 * count.
 */
package com.telriro.premiumhelper.toto

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PremiumHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TotoInitWorkerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before
    fun configure() {
        // Points the worker at the mock server before each test.
        PremiumHelper.getInstance().totoFeature.serverUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    private fun runAttempt(attempt: Int) = runBlocking {
        // Built outside WorkManager so the run attempt count can be set. doWork is a suspend call,
        // hence runBlocking.
        TestListenableWorkerBuilder<TotoInitWorker>(app).setRunAttemptCount(attempt).build().doWork()
    }

    @Test
    fun theAppsStartSchedulesTheDailyFetchOnceAndItUpdatesTheConfiguration() {
        server.enqueue(MockResponse().setBody("""{"terms_url":"https://terms.test/"}"""))
        // Unique work named InitWorker must exist exactly once, scheduled by the application's
        // start.
        val scheduled = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("InitWorker").get().single() }
        val work = scheduled()
        assertEquals(TimeUnit.HOURS.toMillis(24), work.periodicityInfo!!.repeatIntervalMillis)
        // The app starts again: the work scheduled first stays.
        app.onCreate()
        assertEquals(work.id, scheduled().id)
        // Points the worker at the mock server again before the work runs.
        PremiumHelper.getInstance().totoFeature.serverUrl = server.url("/").toString()
        // Marking the delay and the constraints as met lets the test driver run the periodic work.
        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            setInitialDelayMet(work.id)
            setAllConstraintsMet(work.id)
        }
        val termsUrl = { PremiumHelper.getInstance().configuration.get(ConfigKeys.PH_TERMS_URL) }
        // Polls up to 300 times, 10 ms apart, because the work completes off this thread.
        repeat(300) { if (termsUrl() != "https://terms.test/") Thread.sleep(10) }
        assertEquals("https://terms.test/", termsUrl())
    }

    @Test
    fun httpFailuresAreRetriedAtMostTwiceAndOtherFailuresNever() {
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        // Attempt 0 with a 500 answer asks for a retry.
        assertEquals(Result.retry(), runAttempt(0))
        // At attempt 2, a 500 no longer retries and the worker reports success.
        assertEquals(Result.success(), runAttempt(2))
        // With the server shut down the request fails without an HTTP status, and even a first
        // attempt is not retried.
        server.shutdown()
        assertEquals(Result.success(), runAttempt(0))
    }
}
