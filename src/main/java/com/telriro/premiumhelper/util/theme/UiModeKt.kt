/*
 * Maps the night-mode bits to UiMode. Only UI_MODE_NIGHT_YES gives DARK, and UNKNOWN is never
 * returned.
 */
package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.content.res.Configuration

fun Context.getUiMode(): UiMode {
    val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
        UiMode.DARK
    } else {
        UiMode.LIGHT
    }
}
