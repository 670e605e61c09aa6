package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors outside Material's ColorScheme, passed down through ColorSchemes.LocalCustomColors.
 */
data class CustomColors(
    val one: Color,
    val two: Color,
    val three: Color,
    val four: Color,
)
