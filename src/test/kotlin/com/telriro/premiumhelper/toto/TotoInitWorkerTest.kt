package com.telriro.premiumhelper.toto

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PremiumHelper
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
        PremiumHelper.getInstance().totoFeature.serverUrl = server.url("/").toString()
    }

    @After
    fun stop() = server.shutdown()

    private fun runAttempt(attempt: Int) = runBlocking {
        TestListenableWorkerBuilder<TotoInitWorker>(app).setRunAttemptCount(attempt).build().doWork()
    }

    @Test
    fun theEnqueuedWorkFetchesTheRemoteConfiguration() {
        server.enqueue(MockResponse().setBody("""{"terms_url":"https://terms.test/"}"""))
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        TotoInitWorker.enqueueOneTimeWork(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("InitWorker_ONETIME").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        val state = { WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state }
        repeat(300) { if (!state().isFinished) Thread.sleep(10) }
        assertEquals(WorkInfo.State.SUCCEEDED, state())
        assertEquals("https://terms.test/", PremiumHelper.getInstance().configuration.get(ConfigKeys.PH_TERMS_URL))
    }

    @Test
    fun httpFailuresAreRetriedAtMostTwiceAndOtherFailuresNever() {
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        assertEquals(Result.retry(), runAttempt(0))
        assertEquals(Result.success(), runAttempt(2))
        server.shutdown()
        assertEquals(Result.success(), runAttempt(0))
    }
}
