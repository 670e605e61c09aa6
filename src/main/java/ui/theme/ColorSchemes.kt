/*
 * Builds the fixed light and dark Material colour schemes, plus one CustomColors set for each
 * mode, from LightPalette and DarkPalette. All of them are created once, when the object is first
 * used. AppTheme picks a scheme and a CustomColors set by its dark flag and provides the set
 * through LocalCustomColors. The customColors extension then reads that local from any composable.
 * The extension ignores its ColorScheme receiver, so it returns whatever set the nearest provider
 * supplied, whichever scheme it is called on.
 */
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
     * white and black rather than palette colours.
     */
    val LightColorScheme =
        lightColorScheme().copy(
            primary = LightPalette.primary,
            onPrimary = LightPalette.onPrimary,
            onPrimaryContainer = LightPalette.onPrimaryContainer,
            secondary = LightPalette.secondary,
            secondaryContainer = LightPalette.secondaryContainer,
            onSecondaryContainer = LightPalette.onSecondaryContainer,
            tertiary = LightPalette.tertiary,
            tertiaryContainer = LightPalette.tertiaryContainer,
            background = Color.White,
            onBackground = Color.Black,
            surface = LightPalette.surface,
            onSurface = LightPalette.onSurface,
            surfaceVariant = LightPalette.surfaceVariant,
            onSurfaceVariant = LightPalette.onSurfaceVariant,
            inverseSurface = LightPalette.inverseSurface,
            inverseOnSurface = LightPalette.inverseOnSurface,
            error = LightPalette.error,
            errorContainer = LightPalette.errorContainer,
            onErrorContainer = LightPalette.onErrorContainer,
            outline = LightPalette.outline,
            outlineVariant = LightPalette.outlineVariant,
            surfaceContainerHigh = LightPalette.surfaceContainerHigh,
            surfaceContainerLow = LightPalette.surfaceContainerLow,
            surfaceContainerLowest = LightPalette.surfaceContainerLowest,
            surfaceDim = LightPalette.surfaceDim,
        )

    /**
     * Mirrors LightColorScheme role for role, but it starts from darkColorScheme() defaults, so
     * unset roles take the library's dark values. Background and onBackground are swapped to black
     * and white.
     */
    val DarkColorScheme =
        darkColorScheme().copy(
            primary = DarkPalette.primary,
            onPrimary = DarkPalette.onPrimary,
            onPrimaryContainer = DarkPalette.onPrimaryContainer,
            secondary = DarkPalette.secondary,
            secondaryContainer = DarkPalette.secondaryContainer,
            onSecondaryContainer = DarkPalette.onSecondaryContainer,
            tertiary = DarkPalette.tertiary,
            tertiaryContainer = DarkPalette.tertiaryContainer,
            background = Color.Black,
            onBackground = Color.White,
            surface = DarkPalette.surface,
            onSurface = DarkPalette.onSurface,
            surfaceVariant = DarkPalette.surfaceVariant,
            onSurfaceVariant = DarkPalette.onSurfaceVariant,
            inverseSurface = DarkPalette.inverseSurface,
            inverseOnSurface = DarkPalette.inverseOnSurface,
            error = DarkPalette.error,
            errorContainer = DarkPalette.errorContainer,
            onErrorContainer = DarkPalette.onErrorContainer,
            outline = DarkPalette.outline,
            outlineVariant = DarkPalette.outlineVariant,
            surfaceContainerHigh = DarkPalette.surfaceContainerHigh,
            surfaceContainerLow = DarkPalette.surfaceContainerLow,
            surfaceContainerLowest = DarkPalette.surfaceContainerLowest,
            surfaceDim = DarkPalette.surfaceDim,
        )

    /**
     * Each field maps one to one onto the palette colour of the same name. These two instances are
     * the only values AppTheme provides.
     */
    val LightCustomColors =
        CustomColors(
            premiumGlowStart = LightPalette.premiumGlowStart,
            premiumGlowEnd = LightPalette.premiumGlowEnd,
            premiumBorderStart = LightPalette.premiumBorderStart,
            premiumBorderEnd = LightPalette.premiumBorderEnd,
        )

    val DarkCustomColors =
        CustomColors(
            premiumGlowStart = DarkPalette.premiumGlowStart,
            premiumGlowEnd = DarkPalette.premiumGlowEnd,
            premiumBorderStart = DarkPalette.premiumBorderStart,
            premiumBorderEnd = DarkPalette.premiumBorderEnd,
        )

    /**
     * Because this is a static local, changing the provided value recomposes the whole provided
     * subtree rather than only its readers. The light set is the fallback when no provider is
     * above the reader, so dark content outside AppTheme still gets light custom colours.
     */
    val LocalCustomColors = staticCompositionLocalOf { LightCustomColors }
}

/**
 * Being read-only composable, the getter can be called from other ReadOnlyComposable code. It
 * reads the composition local and writes nothing to the composition.
 */
@get:Composable
@get:ReadOnlyComposable
val ColorScheme.customColors: CustomColors
    get() = ColorSchemes.LocalCustomColors.current
