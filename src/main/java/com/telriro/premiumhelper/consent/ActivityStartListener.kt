/*
 * Resumes a waiting coroutine with the first activity that starts. It then removes itself from the
 * application's lifecycle callbacks, so later starts are ignored.
 */
package com.telriro.premiumhelper.consent

import android.app.Activity
import com.telriro.premiumhelper.util.ActivityTrackingBase
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ActivityStartListener(
    private val continuation: CancellableContinuation<Activity>,
    private val manager: ConsentManager
) : ActivityTrackingBase() {
    override fun onActivityStarted(activity: Activity) {
        // Does nothing once the coroutine is cancelled or already resumed.
        if (continuation.isActive) {
            manager.application.unregisterActivityLifecycleCallbacks(this)
            continuation.resume(activity)
        }
    }
}
