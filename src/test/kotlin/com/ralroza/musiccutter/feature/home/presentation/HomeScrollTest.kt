/*
 * Checks that the home list's scroll position survives a recreate. Forty files are placed, with
 * f49 newest, so after scrolling f20 is visible and f49, at the top, is off screen, both before
 * and after the recreate.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScrollTest {
    /**
     * Dates 10 to 49 follow the numbers, so by date f49 comes first and f10 last.
     */
    private val device = HomeDevice().apply { (10..49).forEach { place("f$it.mp3", modifiedSec = it.toLong()) } }

    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    @Test fun theListKeepsItsPositionWhenTheScreenIsRecreated() {
        compose.shown("f49.mp3")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(30)
        compose.shown("f20.mp3")
        compose.activityRule.scenario.recreate()
        compose.shown("f20.mp3")
        compose.onNodeWithText("f49.mp3").assertDoesNotExist()
    }
}
