/*
 * Loads a server-driven paywall layout from a MockWebServer while the device locale is German. The
 * server answers only the English layout and one image, and every other path gets 404. The English
 * layout comes from a test resource whose {server} placeholder is pointed at the server. The test
 * checks the parsed root type, the order of requests, and the analytics line that records the
 * fallback.
 */
package com.telriro.premiumhelper.serverdriven

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de")
class ServerDrivenLayoutManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Paths not listed, including /paywall/de.json, get 404, which triggers the English
            // fallback.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/paywall/en.json" -> MockResponse().setBody(
                    javaClass.getResource("/sdui/en.json")!!.readText().replace("{server}", url("").toString().trimEnd('/'))
                )
                "/hero.png" -> MockResponse().setBody(Buffer().write(ByteArray(64)))
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun loadsTheLocalizedLayoutFallingBackToEnglishAndPrecachesItsImage() {
        val helper = PremiumHelper.getInstance()
        helper.configuration.update(mapOf("ph_paywall" to server.url("/paywall").toString()))
        val manager = helper.layoutManager

        // The load runs on an IO thread while this thread keeps idling the main looper, so work
        // posted there can complete.
        val load = CoroutineScope(Dispatchers.IO).launch { manager.loadLayout(app, 10_000) }
        while (!load.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertEquals("Column", manager.layoutFlow.value!!.layout["type"])
        // Drains every recorded request in arrival order: the German file, the English fallback,
        // then the image.
        val paths = List(server.requestCount) { server.takeRequest().path }
        assertEquals(listOf("/paywall/de.json", "/paywall/en.json", "/hero.png"), paths)
        val loaded = ShadowLog.getLogsForTag("Analytics").single { it.msg.startsWith("sdu_loaded") }.msg
        // Passing loaded as the message shows the whole log line if the check fails.
        assertTrue(loaded, loaded.contains("language=en") && loaded.contains("fallback=true"))
    }
}
