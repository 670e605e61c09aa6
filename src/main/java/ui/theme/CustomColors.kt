/*
 * Groups two start and end colour pairs, glow and border, outside Material's roles.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

data class CustomColors(
    val premiumGlowStart: Color,
    val premiumGlowEnd: Color,
    val premiumBorderStart: Color,
    val premiumBorderEnd: Color,
)
