/*
 * Checks the home screen's first launch with one music file on the device: app_opened is logged
 * under Analytics, and the search field, date sort, the file's folder, the file and the record
 * button are all shown.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The file is placed in a field initialiser, so it exists before the rule launches
     * HomeActivity.
     */
    private val device = HomeDevice().apply { place("Tunes/song.mp3", flag = "is_music") }

    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    @Test fun startOpensTheHomeScreen() {
        // The launch itself logs app_opened, with no user action needed.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "app_opened" })
        compose.shown("Search", "By date", "Tunes", "song.mp3")
        compose.onNodeWithContentDescription("Record a new audio file").assertIsDisplayed()
    }
}
