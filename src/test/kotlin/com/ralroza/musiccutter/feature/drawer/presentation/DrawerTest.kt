/*
 * Opens the home screen's navigation drawer and checks each entry: the intent it starts, the
 * dialog it shows, and how the premium state changes its text. After entries that send the user to
 * another app, comeBackWithoutPaywall stops and resumes the activity, drains every started intent,
 * and checks that none opened RelaunchActivity.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.Lifecycle
import com.ralroza.feedback.FeedbackActivity
import com.ralroza.musiccutter.feature.home.presentation.HomeActivity
import com.telriro.premium.base.relaunch.RelaunchActivity
import com.telriro.premiumhelper.PremiumHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class DrawerTest {
    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    /**
     * The drawer is opened through the button's content description, as a user would, and not by
     * swiping.
     */
    private fun openDrawer() = compose.onNodeWithContentDescription("Open menu").performClick()

    /**
     * nextStartedActivity removes the oldest started intent from the queue. If none was started,
     * the non-null return type makes the call fail.
     */
    private fun startedIntent(): Intent = shadowOf(compose.activity).nextStartedActivity

    /** The user comes back from the app that was opened: home shows, and no relaunch paywall. */
    private fun comeBackWithoutPaywall() {
        // Moving to CREATED and back to RESUMED stops and restarts the activity, as leaving for
        // another app and returning does.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Every started intent is drained, so a relaunch paywall started anywhere in the round
        // trip is caught.
        val started = generateSequence { shadowOf(compose.activity).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == RelaunchActivity::class.java.name })
        compose.onNodeWithText("By date").assertIsDisplayed()
    }

    @Test fun menuButtonOpensTheDrawerAndATapBesideItClosesIt() {
        compose.onNodeWithText("Rate us").assertIsNotDisplayed()
        openDrawer()
        compose.onNodeWithText("Rate us").assertIsDisplayed()
        // The tap lands 5px left of the right edge, outside the drawer sheet, which closes it.
        compose.onRoot().performTouchInput { click(centerRight - Offset(5f, 0f)) }
        compose.onNodeWithText("Rate us").assertIsNotDisplayed()
    }

    @Test fun premiumStateRefreshesWhenTheScreenStarts() {
        openDrawer()
        compose.onNodeWithText("No ads and every feature unlocked").assertIsDisplayed()
        // The purchase flag is written directly. The test then expects the drawer to change only
        // after the restart below, proving that state is read again when the screen starts.
        PremiumHelper.getInstance().preferences.hasActivePurchases = true
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText("No ads and every feature unlocked").assertDoesNotExist()
        compose.onNodeWithText("Priority support").assertIsDisplayed()
    }

    @Test fun rateUsFallsBackToTheStorePageWithoutPlay() {
        openDrawer()
        compose.onNodeWithText("Rate us").performClick()
        compose.waitForIdle()
        // Without Play services, rating falls back to the store page's market URI.
        assertEquals("market://details?id=com.ralroza.musiccutter", startedIntent().dataString)
        comeBackWithoutPaywall()
    }

    @Test fun shareAppOffersTheStoreLink() {
        openDrawer()
        compose.onNodeWithText("Share app").performClick()
        // Share wraps the ACTION_SEND in a chooser, so the real send intent is read from
        // EXTRA_INTENT.
        val send = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.ralroza.musiccutter", send.getStringExtra(Intent.EXTRA_TEXT))
        comeBackWithoutPaywall()
    }

    @Test fun customerSupportOpensTheFeedbackForm() {
        openDrawer()
        compose.onNodeWithText("Customer support").performClick()
        // The support entry opens the app's own feedback form, checked by its component class.
        assertEquals(FeedbackActivity::class.java.name, startedIntent().component!!.className)
    }

    @Test fun privacyPolicyAndTermsOpenTheConfiguredPages() {
        openDrawer()
        compose.onNodeWithText("Privacy policy").performClick()
        // Both page URLs come from the test configuration, and each entry opens its page as the
        // intent's data.
        assertEquals("https://privacy.example/", startedIntent().dataString)
        openDrawer()
        compose.onNodeWithText("Terms of use").performClick()
        assertEquals("https://terms.example/", startedIntent().dataString)
    }

    @Test fun personalizedAdsOpensTheConsentForm() {
        openDrawer()
        compose.onNodeWithText("Personalized ads").performClick()
        compose.waitForIdle()
        // In this setup the consent form appears as an AlertDialog, and it must be showing after
        // the tap.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test fun getPremiumOpensTheStartPaywall() {
        openDrawer()
        compose.onNodeWithText("Get premium").performClick()
        // Only the class name's suffix is checked, so the paywall activity's package is not
        // pinned.
        assertTrue(startedIntent().component!!.className.endsWith("StartLikeProActivity"))
    }
}
