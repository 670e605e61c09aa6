package com.evritec.composeremote.component

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The integer is read as density-independent pixels.
 */
fun Modifier.padAll(dp: Int): Modifier {
    return this.padding(dp.dp)
}

fun Modifier.padHorizontal(dp: Int): Modifier {
    return this.padding(horizontal = dp.dp)
}

fun Modifier.padVertical(dp: Int): Modifier {
    return this.padding(vertical = dp.dp)
}

fun Modifier.padStart(dp: Int): Modifier {
    return this.padding(start = dp.dp)
}

fun Modifier.padTop(dp: Int): Modifier {
    return this.padding(top = dp.dp)
}

fun Modifier.padEnd(dp: Int): Modifier {
    return this.padding(end = dp.dp)
}

fun Modifier.padBottom(dp: Int): Modifier {
    return this.padding(bottom = dp.dp)
}

// Accepts RGB, ARGB, RRGGBB and AARRGGBB hex, with or without a leading '#'.
fun parseColor(colorStr: String): Color? {
    return try {
        val hex = if (colorStr.startsWith("#")) colorStr.substring(1) else colorStr
        when (hex.length) {
            // Each digit is doubled and full alpha is prefixed, so "F0A" becomes FFFF00AA.
            3 -> Color("FF${hex[0].toString().repeat(2)}${hex[1].toString().repeat(2)}${hex[2].toString().repeat(2)}".toLong(16))
            4 -> Color("${hex[0].toString().repeat(2)}${hex[1].toString().repeat(2)}${hex[2].toString().repeat(2)}${hex[3].toString().repeat(2)}".toLong(16))
            // Six digits carry no alpha, so the color is forced opaque: "336699" becomes
            // 0xFF336699.
            6 -> Color(hex.toLong(16) or 0xFF000000L)
            8 -> Color(hex.toLong(16))
            else -> null
        }
    } catch (e: Exception) {
        // Non-hex characters make toLong throw, which returns null just as an unsupported length
        // does.
        null
    }
}
