/*
 * Controls debug log capture: switching recording on or off, tagging entries by screen, notifying
 * listeners, clearing and sharing logs.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.content.Context

interface DebugDataManager {
    fun setEnabled(enabled: Boolean)
    fun setScreenName(screenName: String)
    fun addListener(listener: DebugDataListener)
    fun removeListener(listener: DebugDataListener)
    fun clearLogs()
    fun exportLogs(context: Context)
}
