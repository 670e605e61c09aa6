/*
 * Launches HomeActivity with audio access already granted, waits for the app to go idle, then
 * prints the Analytics log lines and every text, field value and content description whose node
 * overlaps the visible window. It asserts nothing; a run shows only the printed lines.
 */
package com.ralroza.musiccutter

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import com.ralroza.musiccutter.app.App
import com.ralroza.musiccutter.feature.home.presentation.HomeActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Starts the program the way a launcher does, with Robolectric as its host: the user has granted
 * audio access; the launcher activity opens, settles, and what its screen shows is printed.
 * Run with: mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Permission is granted in the constructor, which runs before the compose rule launches the
     * activity, so the first screen is the with-access one.
     */
    init {
        shadowOf(ApplicationProvider.getApplicationContext<App>()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
    }

    /**
     * The rule launches HomeActivity, the same activity a launcher would open, before start()
     * runs.
     */
    @get:Rule val compose = createAndroidComposeRule<HomeActivity>()

    @Test fun start() {
        compose.waitForIdle()
        // Only entries under the Analytics tag are printed, each prefixed "log:".
        ShadowLog.getLogs().filter { it.tag == "Analytics" }.forEach { println("log: ${it.msg}") }
        // The root node's window bounds are the screen size that each node is compared against.
        val screen = compose.onRoot().fetchSemanticsNode().boundsInWindow
        // A node counts as shown if its window bounds overlap the screen, so content scrolled or
        // placed off screen is left out of the print.
        compose.onAllNodes(SemanticsMatcher("shown") { it.boundsInWindow.overlaps(screen) }).fetchSemanticsNodes()
            .forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                // The value of an editable field is printed apart from plain text, under "field:".
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("field: $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("icon: $it") }
            }
    }
}
