package com.ralroza.musiccutter.app

import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Hilt_App() {

    override fun onCreate() {
        // Hilt injects dependencies in super.onCreate, so call it first.
        super.onCreate()
        PremiumHelperWrapper.apply {
            configure(this@App)
            logEvent("app_opened")
        }
    }
}
