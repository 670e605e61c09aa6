package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each colour pairs with the one of the same name in LightPalette, and ColorSchemes reads both by
 * that name, so renaming one means changing both objects.
 */
internal object DarkPalette {
    /**
     * Color(Long) reads 0xAARRGGBB, so the FF lead byte makes this fully opaque.
     */
    val primary = Color(0xFF48D9C7)
    val onPrimary = Color(0xFF002B26)
    val onPrimaryContainer = Color(0xFF9EF2E3)
    val secondary = Color(0xFFB1CCC6)
    val secondaryContainer = Color(0xFF334B47)
    val onSecondaryContainer = Color(0xFFCCE8E2)
    val tertiary = Color(0xFFE2A941)
    val tertiaryContainer = Color(0xFFFBDA6B)
    val error = Color(0xFFFFB4AB)
    val errorContainer = Color(0xFF93000A)
    val onErrorContainer = Color(0xFFFFDAD6)
    val surface = Color(0xFF0E1513)
    val onSurface = Color(0xFFF7F9F8)
    val surfaceVariant = Color(0xFF3F4946)
    val onSurfaceVariant = Color(0xFFBEC9C5)
    val outline = Color(0xFF899390)
    /**
     * Same value as surfaceVariant, so the two match in dark mode.
     */
    val outlineVariant = Color(0xFF3F4946)
    val inverseSurface = Color(0xFFDDE4E1)
    val inverseOnSurface = Color(0xFF2B3230)
    val surfaceDim = Color(0xFF151518)
    val surfaceContainerLowest = Color(0xFF1D1E1F)
    val surfaceContainerHigh = Color(0xFF2B2B2B)
    val surfaceContainerLow = Color(0xFF303634)
    val colorSlot24 = Color(0x4B504E70)
    val colorSlot25 = Color(0xDDE4E129)
    val colorSlot26 = Color(0x1A211F3D)
    val premiumGlowStart = Color(0xFFF7EDA7)
    val premiumGlowEnd = Color(0xFF392D22)
    val premiumBorderStart = Color(0xFF201C22)
    val premiumBorderEnd = Color(0xFF18141A)
}
