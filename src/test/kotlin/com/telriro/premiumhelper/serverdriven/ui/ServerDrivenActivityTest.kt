/*
 * Checks which paywall showStartLikeProScreen opens, depending on whether a server-driven layout
 * has been loaded. With the English layout served once by a MockWebServer and loaded through the
 * layout manager, it starts ServerDrivenActivity, whose Compose content shows the pro price and
 * buttons. Buying with no queued purchase logs purchase_failed and keeps the screen, and closing
 * leads to HomeActivity. With no layout it starts StartLikeProActivity, and a ServerDrivenActivity
 * built anyway finishes on its own.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.feature.home.presentation.HomeActivity
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServerDrivenActivityTest {
    /**
     * The empty rule sets no content itself; it finds nodes in whatever Compose activity
     * Robolectric builds.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private lateinit var helper: PremiumHelper

    @Before
    fun configure() {
        helper = PremiumHelper.getInstance()
        helper.setSkuPrice("com.ralroza.musiccutter.pro", "$4.99")
    }

    @After
    fun stop() = server.shutdown()

    private fun settle(done: () -> Boolean) {
        // Up to 500 rounds with 10 ms sleeps, about five seconds, before failing.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("did not settle")
    }

    private fun loadLayout() {
        // Only one response is queued, so only the first request to the server gets the layout.
        server.enqueue(MockResponse().setBody(javaClass.getResource("/sdui/en.json")!!.readText()))
        helper.configuration.update(mapOf("ph_paywall" to server.url("/paywall").toString()))
        // Loads on an IO thread, while settle idles the main looper until layoutFlow holds a
        // value.
        CoroutineScope(Dispatchers.IO).launch { helper.layoutManager.loadLayout(app, 10_000) }
        settle { helper.layoutManager.layoutFlow.value != null }
    }

    @Test
    fun aLoadedLayoutIsThePaywallWithItsPriceBuyStaysUnpaidAndCloseLeaves() {
        loadLayout()
        helper.showStartLikeProScreen(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ServerDrivenActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ServerDrivenActivity::class.java, intent).setup().get()
        // assertExists throws until the price text is composed; runCatching turns that into false,
        // so settle keeps waiting.
        settle { runCatching { compose.onNodeWithText("$4.99").assertExists() }.isSuccess }
        compose.onNodeWithText("Go Premium").assertExists()

        compose.onNodeWithText("Buy").performClick()
        // Buy with no purchase queued on the helper ends in purchase_failed.
        settle { ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("purchase_failed") } }
        assertFalse(screen.isFinishing)
        assertFalse(helper.hasActivePurchase())

        compose.onNodeWithText("Close").performClick()
        settle { screen.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutALayoutThePaywallIsTheViewOneAndTheScreenCloses() {
        helper.showStartLikeProScreen(app)
        assertEquals(StartLikeProActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Built without an intent and with no layout loaded, the activity finishes on its own.
        val screen = Robolectric.buildActivity(ServerDrivenActivity::class.java).setup().get()
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }
}
