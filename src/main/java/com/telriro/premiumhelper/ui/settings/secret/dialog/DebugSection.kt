package com.telriro.premiumhelper.ui.settings.secret.dialog

/**
 * Three sections of debug data: analytics, network, ads.
 */
enum class DebugSection {
    ANALYTICS,
    NETWORK,
    ADS
}
