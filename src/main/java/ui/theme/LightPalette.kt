package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Slots 1 to 23 feed the Material scheme and slots 27 to 30 feed CustomColors.
 */
internal object LightPalette {
    val colorSlot1 = Color(0xFF006B5F)
    val colorSlot2 = Color(0xFFFFFFFF)
    val colorSlot3 = Color(0xFF005047)
    val colorSlot4 = Color(0xFF4A635E)
    val colorSlot5 = Color(0xFFCCE8E2)
    val colorSlot6 = Color(0xFF334B47)
    val colorSlot7 = Color(0xFFD69319)
    val colorSlot8 = Color(0xFFF3BB00)
    val colorSlot9 = Color(0xFFBA1A1A)
    val colorSlot10 = Color(0xFFFFDAD6)
    val colorSlot11 = Color(0xFF93000A)
    val colorSlot12 = Color(0xFFF4FBF8)
    val colorSlot13 = Color(0xFF171D1B)
    val colorSlot14 = Color(0xFFDAE5E1)
    val colorSlot15 = Color(0xFF3F4946)
    val colorSlot16 = Color(0xFF6F7976)
    val colorSlot17 = Color(0xFFBEC9C5)
    val colorSlot18 = Color(0xFF2B3230)
    val colorSlot19 = Color(0xFFECF2EF)
    val colorSlot20 = Color(0xFFFAFFFD)
    val colorSlot21 = Color(0xFFF0F3F2)
    val colorSlot22 = Color(0xFFE9EFEC)
    val colorSlot23 = Color(0xFFDDE4E1)
    val colorSlot24 = Color(0x00000070)
    val colorSlot25 = Color(0x2B323029)
    val colorSlot26 = Color(0xE9EFEC3D)
    /**
     * Same value as in DarkPalette, so CustomColors.premiumGlowStart stays the same in both modes.
     */
    val colorSlot27 = Color(0xFFF7EDA7)
    val colorSlot28 = Color(0xFFFFF8DB)
    val colorSlot29 = Color(0xFFFFEDE5)
    val colorSlot30 = Color(0xFFFFCCB7)
}
