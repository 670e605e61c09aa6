/*
 * Holds one log record; toString renders the time in the device's time zone, then the optional
 * screen, then the title, so 14:05:09 with "Main" and "Opened" gives "[14:05:09][Main] Opened".
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class LogEntry(
    val timestamp: Long,
    val type: LogEntryType,
    val screenName: String? = null,
    val title: String,
    val details: String,
    val tintColor: Int? = null
) {
    override fun toString(): String {
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val timeStr = timeFormat.format(Date(timestamp))
        val screenTag = screenName?.let { "[$it]" } ?: ""
        return "[$timeStr]$screenTag $title"
    }
}
