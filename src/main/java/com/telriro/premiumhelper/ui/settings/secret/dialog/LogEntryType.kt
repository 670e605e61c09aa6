package com.telriro.premiumhelper.ui.settings.secret.dialog

/**
 * Log entry categories, each paired with a numeric id.
 */
enum class LogEntryType(val id: Int) {
    ANALYTICS(0),
    NETWORK(1),
    ADS(2)
}
