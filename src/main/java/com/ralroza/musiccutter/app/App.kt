/*
 * Application class marked for Hilt injection; at each process start it configures the premium
 * helper with itself, then logs an "app_opened" event.
 */
package com.ralroza.musiccutter.app

import android.app.Application
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    override fun onCreate() {
        super.onCreate()
        PremiumHelperWrapper.apply {
            configure(this@App)
            logEvent("app_opened")
        }
    }
}
