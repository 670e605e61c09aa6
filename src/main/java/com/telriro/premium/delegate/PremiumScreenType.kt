/*
 * Enumerates the two premium screen variants, start-like-pro and relaunch, as constants.
 */
package com.telriro.premium.delegate

enum class PremiumScreenType {
    START_LIKE_PRO,
    RELAUNCH
}
