/*
 * One-shot navigation signals from the premium screen: close it, or open another activity.
 */
package com.telriro.premium.base

import android.app.Activity

sealed interface PremiumEvent {
    data object CloseScreen : PremiumEvent
    data class OpenNewScreen(val activityClass: Class<out Activity>) : PremiumEvent
}
