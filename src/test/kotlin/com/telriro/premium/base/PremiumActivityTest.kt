/*
 * Checks the paywall activities under Robolectric, using the PremiumHelper singleton with SKU
 * prices set before each test. Each screen is built with open, which waits in settle until the
 * progress view is gone. The test then reads texts, colours and sizes by ViewIds and follows the
 * lines logged under the Analytics tag. Screens are opened either from the intent that a
 * PremiumHelper call or HomeActivity started, or directly from their class. The checks cover what
 * starting, closing, buying and theming do.
 */
package com.telriro.premium.base

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import com.ralroza.musiccutter.feature.home.presentation.HomeActivity
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premium.base.startLikePro.StartLikeProActivity
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ViewIds
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var helper: PremiumHelper

    @Before
    fun configure() {
        // This is the same instance the screens use, so the prices set here are the ones they
        // show.
        helper = PremiumHelper.getInstance()
        // The pro price shows as the current price on start-like-pro and as the old price on
        // relaunch; pro_oto is the relaunch offer's current price.
        helper.setSkuPrice("com.ralroza.musiccutter.pro", "$4.99")
        helper.setSkuPrice("com.ralroza.musiccutter.pro_oto", "$1.99")
    }

    /** Builds the paywall and waits until its offers have loaded (or failed). */
    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent(app, type)): A {
        // Fails at once if the intent targets a different screen than the one expected.
        assertEquals(type.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The progress view hides once offers load or fail, so texts read after this are final.
        settle { activity.view<View>(ViewIds.progress).visibility == View.GONE }
        return activity
    }

    private fun settle(done: () -> Boolean) {
        // Each round runs pending main-looper work, then checks. Between rounds it sleeps 10 ms so
        // work on other threads can advance, and it gives up after 300 rounds, about three
        // seconds.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("the screen did not settle")
    }

    /**
     * The !! fails the test at once if the id is not in the layout.
     */
    private fun <V : View> Activity.view(id: Int): V = findViewById<V>(id)!!

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * The match is a prefix, so events whose names begin with the given one are counted too.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("Analytics").filter { it.msg.startsWith(event) }

    @Test
    @Config(qualifiers = "xhdpi")
    fun startLikeProShowsTheOfferItsCtaAndTerms() {
        // showStartLikeProScreen starts the activity on the application; open builds it from that
        // recorded intent.
        helper.showStartLikeProScreen(app)
        val screen = open(StartLikeProActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("Start like a Pro", screen.text(ViewIds.tvTitle))
        assertEquals("Unlock all features", screen.text(ViewIds.tvSubTitle))
        assertEquals("$4.99", screen.text(ViewIds.tvPriceCurrent))
        // The price is sized once: 20sp at density 2
        assertEquals(40f, screen.view<TextView>(ViewIds.tvPriceCurrent).textSize)
        assertEquals("Get premium", screen.text(ViewIds.btnCta))
        assertTrue(screen.text(ViewIds.tvTerms).startsWith("By continuing you agree to the Terms and the Privacy Policy."))
        // The paywall id reported is the start-like-pro button text, not the premium one.
        assertTrue(logged("paywall_shown").single().msg.contains("string/ph_start_trial_cta"))
    }

    @Test
    fun reopeningTheAppShowsTheRelaunchOfferCountingDownUntilClosed() {
        // With the audio permission granted, HomeActivity's first launch starts no other screen,
        // as the null check below shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertNull(shadowOf(app).nextStartedActivity)
        // Going to the background and coming back is what starts RelaunchActivity.
        home.pause().stop()
        home.restart().start().resume()
        val screen = open(RelaunchActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("Limited time offer", screen.text(ViewIds.tvTitle))
        assertEquals("One-time offer", screen.text(ViewIds.tvOfferInfo))
        assertEquals("$1.99", screen.text(ViewIds.tvPriceCurrent))
        assertEquals("$4.99", screen.text(ViewIds.tvPriceOld))
        assertEquals("Get special price", screen.text(ViewIds.btnCta))
        assertEquals("By continuing you agree to the Terms and the Privacy Policy.", screen.text(ViewIds.tvTerms))

        // Three seconds of looper time into the countdown, the subtitle reads 23:59:5x, just under
        // 24 hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(screen.text(ViewIds.tvSubTitle).matches(Regex("23:59:5\\d")))

        // HomeActivity's relaunch callback onRelaunchComplete sets its private flag once the paywall closes.
        val relaunched = HomeActivity::class.java.getDeclaredField("relaunched").apply { isAccessible = true }
        // relaunched holds false while the paywall is still open.
        assertEquals(false, (relaunched.get(home.get()) as MutableStateFlow<*>).value)
        screen.view<View>(ViewIds.btnClose).performClick()
        settle { screen.isFinishing }
        // Closing the paywall flips it to true.
        assertEquals(true, (relaunched.get(home.get()) as MutableStateFlow<*>).value)
    }

    @Test
    fun closingStartLikeProCompletesOnboardingAndOpensTheMainActivity() {
        helper.showStartLikeProScreen(app)
        val screen = open(StartLikeProActivity::class.java, shadowOf(app).nextStartedActivity)
        screen.view<View>(ViewIds.btnClose).performClick()
        settle { screen.isFinishing }
        // Closing records onboarding as complete and goes on to HomeActivity.
        assertTrue(helper.preferences.isOnboardingComplete)
        assertEquals(ComponentName(app, HomeActivity::class.java), shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun buyingIsUnpaidUntilTheStoreAnswersWithAPurchase() {
        val screen = open(RelaunchActivity::class.java)
        // With no purchase queued on the helper, the store answer is a failure: purchase_failed is
        // logged and the screen stays open.
        screen.view<View>(ViewIds.btnCta).performClick()
        settle { logged("purchase_failed").isNotEmpty() }
        assertFalse(screen.isFinishing)
        assertFalse(helper.hasActivePurchase())

        // nextPurchase answers the next purchase flow. With a pro_oto purchase the screen finishes
        // and the helper reports an active purchase.
        helper.nextPurchase = Purchase("""{"orderId":"GPA.1","productId":"com.ralroza.musiccutter.pro_oto"}""", "")
        screen.view<View>(ViewIds.btnCta).performClick()
        settle { screen.isFinishing }
        assertTrue(helper.hasActivePurchase())
    }

    @Test
    fun offersThatFailToLoadEndTheProgressWithNoPrice() {
        // Empty SKU ids make the offers fail to load; the progress still ends and the price text
        // stays empty.
        helper.configuration.update(mapOf("oto_sku" to "", "oto_full_price_sku" to ""))
        val screen = open(RelaunchActivity::class.java)
        assertEquals("", screen.text(ViewIds.tvPriceCurrent))
    }

    @Test
    fun aStoredThemeColoursTheScreen() {
        // The theme is stored as JSON under light_theme in theme_prefs. commit writes it
        // synchronously, before the screen is built.
        app.getSharedPreferences("theme_prefs", 0).edit().putString(
            "light_theme",
            """{"premiumBackgroundColor":"#000000","premiumIconsColor":"#FFD600","premiumCtaBackgroundColor":"#FFD600",
               "premiumCtaTextColor":"#000000","premiumPrimaryTextColor":"#FFFFFF","premiumSecondaryTextColor":"#EEEEEE"}"""
        ).commit()
        val screen = open(RelaunchActivity::class.java)
        // The CTA text takes premiumCtaTextColor #000000, and the title takes
        // premiumPrimaryTextColor #FFFFFF.
        assertEquals(Color.BLACK, screen.view<TextView>(ViewIds.btnCta).currentTextColor)
        assertEquals(Color.WHITE, screen.view<TextView>(ViewIds.tvTitle).currentTextColor)
    }

    @Test
    fun theContrastCheckRunsWhenTheConfigurationAsksForIt() {
        // The paywall's own theme passes the check that onCreate runs once it is asked for.
        helper.configuration.update(mapOf("enable_contrast_checker" to "true"))
        val screen = open(RelaunchActivity::class.java)
        // A passing check leaves the screen open.
        assertFalse(screen.isFinishing)
    }
}
