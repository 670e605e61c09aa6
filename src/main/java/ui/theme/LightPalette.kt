/*
 * Holds the light-mode colours as fixed ARGB Color values, none of them computed at runtime.
 * ColorSchemes reads them by name to build LightColorScheme and LightCustomColors.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Material roles feed the scheme, premium colours feed CustomColors; slots 24 to 26 feed nothing.
 */
internal object LightPalette {
    val primary = Color(0xFF006B5F)
    val onPrimary = Color(0xFFFFFFFF)
    val onPrimaryContainer = Color(0xFF005047)
    val secondary = Color(0xFF4A635E)
    /**
     * Equals DarkPalette.onSecondaryContainer, and onSecondaryContainer below equals
     * DarkPalette.secondaryContainer, so the pair swaps between modes.
     */
    val secondaryContainer = Color(0xFFCCE8E2)
    val onSecondaryContainer = Color(0xFF334B47)
    val tertiary = Color(0xFFD69319)
    val tertiaryContainer = Color(0xFFF3BB00)
    val error = Color(0xFFBA1A1A)
    /**
     * The error container pair swaps with DarkPalette's in the same way.
     */
    val errorContainer = Color(0xFFFFDAD6)
    val onErrorContainer = Color(0xFF93000A)
    val surface = Color(0xFFF4FBF8)
    val onSurface = Color(0xFF171D1B)
    val surfaceVariant = Color(0xFFDAE5E1)
    val onSurfaceVariant = Color(0xFF3F4946)
    val outline = Color(0xFF6F7976)
    val outlineVariant = Color(0xFFBEC9C5)
    /**
     * Equals DarkPalette.inverseOnSurface, so each mode's inverse surface matches the other mode's
     * text on it.
     */
    val inverseSurface = Color(0xFF2B3230)
    val inverseOnSurface = Color(0xFFECF2EF)
    val surfaceDim = Color(0xFFFAFFFD)
    val surfaceContainerLowest = Color(0xFFF0F3F2)
    val surfaceContainerHigh = Color(0xFFE9EFEC)
    val surfaceContainerLow = Color(0xFFDDE4E1)
    val colorSlot24 = Color(0x00000070)
    val colorSlot25 = Color(0x2B323029)
    val colorSlot26 = Color(0xE9EFEC3D)
    /**
     * Same value as in DarkPalette, so CustomColors.premiumGlowStart stays the same in both modes.
     */
    val premiumGlowStart = Color(0xFFF7EDA7)
    /**
     * Unlike premiumGlowStart, the end and border colours differ from DarkPalette.
     */
    val premiumGlowEnd = Color(0xFFFFF8DB)
    val premiumBorderStart = Color(0xFFFFEDE5)
    val premiumBorderEnd = Color(0xFFFFCCB7)
}
