package com.telriro.premiumhelper.ui.settings.secret.dialog

interface DebugDataListener {
    fun onDataChanged()
}
