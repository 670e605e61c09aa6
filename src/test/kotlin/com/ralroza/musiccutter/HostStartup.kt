/*
 * Takes over the Application creation step of Robolectric's Instrumentation shadow, preparing
 * WorkManager and FileProvider before the app's own onCreate runs.
 */
package com.ralroza.musiccutter

import android.app.Application
import android.app.Instrumentation
import androidx.core.content.FileProvider
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation

/**
 * The host's part of an app start that Robolectric leaves out: on a device the manifest's
 * androidx.startup provider initialises WorkManager before Application.onCreate, while Robolectric
 * creates the application without its providers. Here WorkManager's test support takes that place,
 * for every test and for Start (robolectric.properties names this shadow). Each test is also a new
 * process, so FileProvider's roots, cached by authority, are read again for this test's folders.
 */
@Implements(Instrumentation::class)
class HostStartup : ShadowInstrumentation() {
    @Implementation
    protected fun callApplicationOnCreate(app: Application) {
        // This must come before app.onCreate, so any WorkManager lookup made there finds the test
        // instance instead of failing.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The application's own onCreate runs last, once both preparations are done.
        app.onCreate()
    }
}
