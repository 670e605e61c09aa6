/*
 * Turns an overflow name from a component map into a Compose TextOverflow, matching names against
 * each value's own toString text.
 */
package com.evritec.composeremote.component

import androidx.compose.ui.text.style.TextOverflow

object TextOverflowParser {

    val overflowByName = mapOf(
        TextOverflow.Clip.toString() to TextOverflow.Clip,
        TextOverflow.Ellipsis.toString() to TextOverflow.Ellipsis,
        TextOverflow.MiddleEllipsis.toString() to TextOverflow.MiddleEllipsis,
        TextOverflow.Visible.toString() to TextOverflow.Visible,
        TextOverflow.StartEllipsis.toString() to TextOverflow.StartEllipsis
    )

    fun Map<String, Any?>.overflow(): TextOverflow {
        // A missing entry becomes the string "null", which is not a key, so it falls back to Clip.
        return this["overflow"].toString().findOverflow()
    }

    fun String?.findOverflow(defaultValue: TextOverflow = TextOverflow.Clip): TextOverflow {
        // A null receiver or an unknown name returns defaultValue.
        return this?.let { overflowByName[it] } ?: defaultValue
    }
}
