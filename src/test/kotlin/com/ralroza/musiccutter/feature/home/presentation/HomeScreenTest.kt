/*
 * Drives the home screen over four placed files: listing, folder navigation with its breadcrumb,
 * virtual folders, search, sorting and a refresh after a media scan. Each test starts once
 * memo.m4a is shown, so the listing has loaded. File order is read from each name's top edge on
 * screen, which makes list order testable without knowing the list's structure.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class HomeScreenTest {
    /**
     * Dates and sizes differ per file so both sort keys give distinct orders: by date the newest
     * is memo (400), then a (300), ring (200), b (100); by size b (1000), memo (2000), a (3000),
     * ring (5000).
     */
    private val device = HomeDevice().apply {
        place("Tunes/a.mp3", durationMs = 3000, modifiedSec = 300, flag = "is_music", size = 3000)
        place("Tunes/Deep/Deeper/b.mp3", durationMs = 1000, modifiedSec = 100, size = 1000)
        place("Tones/ring.ogg", durationMs = 2000, modifiedSec = 200, flag = "is_ringtone", size = 5000)
        place("memo.m4a", durationMs = 4000, modifiedSec = 400, size = 2000)
    }

    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    private fun shown(vararg texts: String) = compose.shown(*texts)

    private fun gone(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).assertDoesNotExist() }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Sorting the names by their on-screen top gives the order in which the list shows them.
     */
    private fun fileOrder() = listOf("a.mp3", "b.mp3", "ring.ogg", "memo.m4a").sortedBy(::top)

    @Before fun listingLoaded() = shown("memo.m4a")

    @Test fun rootListsVirtualFoldersStorageFoldersAndAllFiles() {
        shown("Music", "Ringtones", "Tunes", "Tones", "2 audio files", "All audio")
        // Default order is by date, newest first: 400, 300, 200, 100.
        assertEquals(listOf("memo.m4a", "a.mp3", "ring.ogg", "b.mp3"), fileOrder())
    }

    @Test fun foldersOpenTheBreadcrumbJumpsBackAndBackGoesUpOneLevel() {
        compose.onNodeWithText("Tunes").performClick()
        shown("a.mp3", "Deep")
        compose.onNodeWithText("Deep").performClick()
        shown("Deeper")
        // A recreate (a rotation) keeps the folder and its breadcrumb.
        compose.activityRule.scenario.recreate()
        // After recreate the breadcrumb still holds Tunes, while the root's Tones folder is not
        // listed.
        shown("Deeper", "Tunes")
        gone("Tones")
        compose.onNodeWithText("Deeper").performClick()
        shown("b.mp3", "Audio files")
        // Back goes up one level only: from Deeper to Deep, where b.mp3 is no longer listed.
        Espresso.pressBack()
        shown("Deeper")
        gone("b.mp3")
        // Tapping a breadcrumb item jumps straight to that level, skipping Deep.
        compose.onNodeWithText("Tunes").performClick()
        shown("a.mp3", "Deep")
        Espresso.pressBack()
        shown("All audio", "Tones")
        compose.activityRule.scenario.recreate()
        shown("All audio", "Tones")
        // At the root no folder is left to go up to, so back finishes the activity.
        Espresso.pressBackUnconditionally()
        assertTrue(compose.activity.isFinishing)
    }

    @Test fun aVirtualFolderListsItsFiles() {
        compose.onNodeWithText("Ringtones").performClick()
        shown("ring.ogg", "Audio files")
        // Ringtones lists only rows with is_ringtone set, so a.mp3 and storage folders are absent.
        gone("a.mp3", "Tunes")
        Espresso.pressBack()
        shown("a.mp3", "Tunes")
    }

    @Test fun theFoldersSectionCollapsesAndExpands() {
        compose.onNodeWithText("Folders").performClick()
        gone("Tunes")
        compose.onNodeWithText("Folders").performClick()
        shown("Tunes")
    }

    @Test fun searchKeepsMatchesIgnoringCaseOrSaysNothingWasFound() {
        compose.onNode(hasSetTextAction()).performTextReplacement("MEMO")
        // Advances the main looper's clock 600 ms so that work it has been given with a delay up
        // to that runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        shown("memo.m4a")
        gone("a.mp3", "Tunes")
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        shown("No results found")
    }

    @Test fun sortReordersByTheChosenKeyAndIsKeptForTheNextStart() {
        compose.onNodeWithText("By date").performClick()
        compose.onNodeWithText("Size").performClick()
        compose.onNodeWithText("Ascending").performClick()
        compose.onNodeWithText("Sort").performClick()
        // Size ascending: 1000, 2000, 3000, 5000.
        assertEquals(listOf("b.mp3", "memo.m4a", "a.mp3", "ring.ogg"), fileOrder())
        compose.activityRule.scenario.close()
        val stored = File(device.app.filesDir, "datastore")
        // The choice is written to a DataStore file asynchronously after the screen closes;
        // waiting for it ensures the next launch reads the stored sort.
        compose.waitUntil(5000) { stored.listFiles().orEmpty().any { it.readText().contains("Size") } }
        ActivityScenario.launch(HomeActivity::class.java).use {
            compose.waitForIdle()
            shown("By size")
            assertEquals(listOf("b.mp3", "memo.m4a", "a.mp3", "ring.ogg"), fileOrder())
        }
    }

    @Test fun returningToTheForegroundShowsNewlyScannedFiles() {
        // CREATED stops the activity as if it went to the background, so the scan happens while it
        // is not visible.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // modifiedSec 500 makes the new file the newest of all.
        device.place("new.mp3", modifiedSec = 500)
        device.notifyMediaChanged()
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        shown("new.mp3")
    }
}
