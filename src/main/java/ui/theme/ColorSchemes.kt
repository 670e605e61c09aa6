package ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

object ColorSchemes {
    /**
     * Copying lightColorScheme() keeps library defaults for roles not set here, such as
     * primaryContainer, onTertiary and surfaceContainer. Background and onBackground are fixed to
     * white and black rather than palette slots. The container levels don't follow slot order:
     * Lowest is slot 21, High is 22 and Low is 23.
     */
    val LightColorScheme =
        lightColorScheme().copy(
            primary = LightPalette.colorSlot1,
            onPrimary = LightPalette.colorSlot2,
            onPrimaryContainer = LightPalette.colorSlot3,
            secondary = LightPalette.colorSlot4,
            secondaryContainer = LightPalette.colorSlot5,
            onSecondaryContainer = LightPalette.colorSlot6,
            tertiary = LightPalette.colorSlot7,
            tertiaryContainer = LightPalette.colorSlot8,
            background = Color.White,
            onBackground = Color.Black,
            surface = LightPalette.colorSlot12,
            onSurface = LightPalette.colorSlot13,
            surfaceVariant = LightPalette.colorSlot14,
            onSurfaceVariant = LightPalette.colorSlot15,
            inverseSurface = LightPalette.colorSlot18,
            inverseOnSurface = LightPalette.colorSlot19,
            error = LightPalette.colorSlot9,
            errorContainer = LightPalette.colorSlot10,
            onErrorContainer = LightPalette.colorSlot11,
            outline = LightPalette.colorSlot16,
            outlineVariant = LightPalette.colorSlot17,
            surfaceContainerHigh = LightPalette.colorSlot22,
            surfaceContainerLow = LightPalette.colorSlot23,
            surfaceContainerLowest = LightPalette.colorSlot21,
            surfaceDim = LightPalette.colorSlot20,
        )

    /**
     * Built the same way from darkColorScheme(), with black background and white onBackground.
     */
    val DarkColorScheme =
        darkColorScheme().copy(
            primary = DarkPalette.colorSlot1,
            onPrimary = DarkPalette.colorSlot2,
            onPrimaryContainer = DarkPalette.colorSlot3,
            secondary = DarkPalette.colorSlot4,
            secondaryContainer = DarkPalette.colorSlot5,
            onSecondaryContainer = DarkPalette.colorSlot6,
            tertiary = DarkPalette.colorSlot7,
            tertiaryContainer = DarkPalette.colorSlot8,
            background = Color.Black,
            onBackground = Color.White,
            surface = DarkPalette.colorSlot12,
            onSurface = DarkPalette.colorSlot13,
            surfaceVariant = DarkPalette.colorSlot14,
            onSurfaceVariant = DarkPalette.colorSlot15,
            inverseSurface = DarkPalette.colorSlot18,
            inverseOnSurface = DarkPalette.colorSlot19,
            error = DarkPalette.colorSlot9,
            errorContainer = DarkPalette.colorSlot10,
            onErrorContainer = DarkPalette.colorSlot11,
            outline = DarkPalette.colorSlot16,
            outlineVariant = DarkPalette.colorSlot17,
            surfaceContainerHigh = DarkPalette.colorSlot22,
            surfaceContainerLow = DarkPalette.colorSlot23,
            surfaceContainerLowest = DarkPalette.colorSlot21,
            surfaceDim = DarkPalette.colorSlot20,
        )

    val LightCustomColors =
        CustomColors(
            premiumGlowStart = LightPalette.colorSlot27,
            premiumGlowEnd = LightPalette.colorSlot28,
            premiumBorderStart = LightPalette.colorSlot29,
            premiumBorderEnd = LightPalette.colorSlot30,
        )

    val DarkCustomColors =
        CustomColors(
            premiumGlowStart = DarkPalette.colorSlot27,
            premiumGlowEnd = DarkPalette.colorSlot28,
            premiumBorderStart = DarkPalette.colorSlot29,
            premiumBorderEnd = DarkPalette.colorSlot30,
        )

    /**
     * Static, so a new value recomposes the whole provided subtree. That is acceptable because it
     * changes only with the theme. Readers outside AppTheme get LightCustomColors even in dark
     * mode.
     */
    val LocalCustomColors = staticCompositionLocalOf { LightCustomColors }
}

/**
 * Ignores its receiver and reads the composition local, so the result follows AppTheme's darkTheme
 * whichever scheme it is called on.
 */
@get:Composable
@get:ReadOnlyComposable
val ColorScheme.customColors: CustomColors
    get() = ColorSchemes.LocalCustomColors.current
