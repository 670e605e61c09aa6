/*
 * Holds the premium screen's type and optional source, read from a SavedStateHandle. A missing
 * screen type falls back to RELAUNCH, and a missing source stays null.
 */
package com.telriro.premium.delegate

import androidx.lifecycle.SavedStateHandle

data class PremiumArgs(
    val screenType: PremiumScreenType,
    val source: String?,
) {

    companion object {
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PremiumArgs {
            return PremiumArgs(
                screenType = savedStateHandle[KEY_SCREEN_TYPE] ?: PremiumScreenType.RELAUNCH,
                source = savedStateHandle[KEY_SOURCE],
            )
        }

        private const val KEY_SCREEN_TYPE = "premium_screen_type"
        private const val KEY_SOURCE = "source"
    }
}
