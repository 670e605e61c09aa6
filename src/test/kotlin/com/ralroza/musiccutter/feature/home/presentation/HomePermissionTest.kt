/*
 * Checks the home screen's handling of a missing audio permission, both after a permanent denial
 * and after the rationale sheet. The device starts without the permission and with one song
 * placed, so the list appears only once access is granted.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class HomePermissionTest {
    /**
     * Placed before the activity rule launches HomeActivity, so the song is already in the store
     * when the list first loads.
     */
    private val device = HomeDevice(grantStorage = false).apply { place("Tunes/song.mp3") }

    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    @Test fun aPermanentDenialExplainsWithSettingsWordingAndAGrantMadeThereLoadsTheList() {
        // Lets the activity issue its permission request before the test answers it.
        compose.waitForIdle()
        device.answerPermissions(compose.activity, granted = false)
        compose.shown("Open settings")
        // Dismissing the settings sheet leaves the fallback screen with its explanation.
        Espresso.pressBack()
        compose.shown("Permission needed", "Allow access to your audio files in the app's settings to see and cut them.")
        compose.shown("The app needs this permission to go on.")
        // The grant happens outside the app, as in system settings; pressing the button afterwards
        // makes the screen check again and load the list.
        device.grantStorage()
        compose.onNodeWithText("Open settings").performClick()
        compose.shown("song.mp3")
    }

    @Test fun afterTheRationaleSheetTheSecondRequestGrantsAndTheListLoads() {
        compose.waitForIdle()
        // With the rationale flag set, a denial counts as one the user may still reverse, so a
        // sheet with Grant appears instead of the settings wording.
        shadowOf(device.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true)
        device.answerPermissions(compose.activity, granted = false)
        compose.onNodeWithText("Grant").performClick()
        compose.waitForIdle()
        device.answerPermissions(compose.activity, granted = true)
        compose.shown("song.mp3")
    }
}
