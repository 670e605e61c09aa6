package com.telriro.premiumhelper.consent

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.telriro.premiumhelper.PremiumHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var consent: ConsentManager

    @Before
    fun configure() {
        consent = PremiumHelper.getInstance().consentManager
    }

    @Test
    fun thePrivacyOptionsFormRecordsTheUsersAnswer() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(consent.isPrivacyOptionsRequired())
        assertFalse(consent.isConsentFormShown)

        consent.showPrivacyOptionsForm(activity)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(consent.isConsentFormShown)
    }

    @Test
    fun aPremiumUserIsNotAskedForConsent() {
        PremiumHelper.getInstance().preferences.hasActivePurchases = true
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(consent.isPrivacyOptionsRequired())
    }
}
