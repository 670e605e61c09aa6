package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each slot pairs with the slot of the same number in LightPalette, and ColorSchemes reads both by
 * that number, so renumbering a slot means changing both objects.
 */
internal object DarkPalette {
    /**
     * Color(Long) reads 0xAARRGGBB, so the FF lead byte makes this fully opaque.
     */
    val colorSlot1 = Color(0xFF48D9C7)
    val colorSlot2 = Color(0xFF002B26)
    val colorSlot3 = Color(0xFF9EF2E3)
    val colorSlot4 = Color(0xFFB1CCC6)
    val colorSlot5 = Color(0xFF334B47)
    val colorSlot6 = Color(0xFFCCE8E2)
    val colorSlot7 = Color(0xFFE2A941)
    val colorSlot8 = Color(0xFFFBDA6B)
    val colorSlot9 = Color(0xFFFFB4AB)
    val colorSlot10 = Color(0xFF93000A)
    val colorSlot11 = Color(0xFFFFDAD6)
    val colorSlot12 = Color(0xFF0E1513)
    val colorSlot13 = Color(0xFFF7F9F8)
    val colorSlot14 = Color(0xFF3F4946)
    val colorSlot15 = Color(0xFFBEC9C5)
    val colorSlot16 = Color(0xFF899390)
    /**
     * Same value as slot 14, so outlineVariant matches surfaceVariant in dark mode.
     */
    val colorSlot17 = Color(0xFF3F4946)
    val colorSlot18 = Color(0xFFDDE4E1)
    val colorSlot19 = Color(0xFF2B3230)
    val colorSlot20 = Color(0xFF151518)
    val colorSlot21 = Color(0xFF1D1E1F)
    val colorSlot22 = Color(0xFF2B2B2B)
    val colorSlot23 = Color(0xFF303634)
    val colorSlot24 = Color(0x4B504E70)
    val colorSlot25 = Color(0xDDE4E129)
    val colorSlot26 = Color(0x1A211F3D)
    val colorSlot27 = Color(0xFFF7EDA7)
    val colorSlot28 = Color(0xFF392D22)
    val colorSlot29 = Color(0xFF201C22)
    val colorSlot30 = Color(0xFF18141A)
}
