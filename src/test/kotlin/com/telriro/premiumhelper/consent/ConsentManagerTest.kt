/*
 * Checks when PremiumHelper's consent manager gathers consent information. Building the first
 * activity and idling the looper makes isPrivacyOptionsRequired true. If the stored preferences
 * already record active purchases, it stays false.
 */
package com.telriro.premiumhelper.consent

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.telriro.premiumhelper.PremiumHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private lateinit var consent: ConsentManager

    @Before
    fun configure() {
        consent = PremiumHelper.getInstance().consentManager
    }

    @Test
    fun theConsentInfoGatheredAtTheFirstActivityAsksForPrivacyOptions() {
        // Before any activity exists, no consent info has been gathered.
        assertFalse(consent.isPrivacyOptionsRequired())
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(consent.isPrivacyOptionsRequired())
    }

    @Test
    fun aPremiumUserIsNotAskedForConsent() {
        // Set before the activity is built, so the check sees a premium user.
        PremiumHelper.getInstance().preferences.hasActivePurchases = true
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(consent.isPrivacyOptionsRequired())
    }
}
