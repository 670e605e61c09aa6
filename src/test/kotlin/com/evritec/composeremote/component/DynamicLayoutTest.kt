/*
 * Decodes a server-driven layout from the en.json test resource with the app's JsonConfig.json and
 * renders it through DynamicLayoutWithVariables in a night-mode activity. The test checks that
 * variable values replace their placeholders, that the dark-theme colour is the one applied, and
 * that widths, offsets, pager paging and box sizing follow the layout's rules.
 */
package com.evritec.composeremote.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.TextLayoutResult
import app.compose.variables.JsonConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DynamicLayoutTest {
    /**
     * The rule is empty because the content is set on an activity that Robolectric builds itself,
     * not one the rule launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The layout is decoded as each test instance is created. A resource missing from the test
     * classpath fails at the !!.
     */
    private val layout = JsonConfig.json.decodeFromString(
        LayoutWithVariables.serializer(),
        javaClass.getResource("/sdui/en.json")!!.readText()
    )

    @Test
    @Config(qualifiers = "night")
    fun drawsTheTextsWithTheirVariablesAndTheDarkThemeColour() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // Variables are nested as scope, then name, then field: locals, then pricing_text,
            // then value supplies the "$9.99" text that the checks look for.
            DynamicLayoutWithVariables(layout, mapOf("locals" to mapOf("pricing_text" to mapOf("value" to "$9.99"))))
        }
        for (text in listOf("$9.99", "All tools", "Pro", "Basic", "Cut songs", "Batch export", "See the terms")) {
            compose.onNodeWithText(text).assertExists()
        }
        val results = mutableListOf<TextLayoutResult>()
        // Semantics do not expose text colour, so the node's GetTextLayoutResult action fills the
        // list with its laid-out text, whose input style carries the resolved colour.
        compose.onNodeWithText("Go Premium").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        assertEquals(Color.White, results.single().layoutInput.style.color)

        // The hero image is found by its content description and must keep its fixed 48dp width.
        compose.onNodeWithContentDescription("hero").assertWidthIsEqualTo(48.dp)
        // 5% padding of a 320dp screen on each side, the weighted text beside an 8dp spacer
        compose.onNodeWithText("$9.99").assertLeftPositionInRootIsEqualTo(16.dp).assertWidthIsEqualTo(280.dp)
        // The pager shows its first page only
        compose.onNodeWithText("All tools").assertIsDisplayed()
        // "No ads" belongs to a later page, and pages not shown are not composed at all, so the
        // node does not exist.
        compose.onNodeWithText("No ads").assertDoesNotExist()
        // The full-width gradient box widens its Box, so the top-end close button meets the right edge
        assertEquals(
            compose.onRoot().fetchSemanticsNode().boundsInRoot.right,
            compose.onNodeWithText("Close").fetchSemanticsNode().boundsInRoot.right
        )
    }
}
