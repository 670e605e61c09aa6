/*
 * Ties a partial wake lock to screen broadcasts. The lock is taken on screen-off and let go on
 * screen-on, on unregister, or by its own timeout. register and unregister pair up on the same
 * activity, and the registered flag makes repeated calls no-ops.
 */
package com.ralroza.musiccutter.feature.trim.presentation.widget

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.core.content.ContextCompat

/**
 * Registered while a load or save runs: when the user turns the screen off meanwhile, it holds a
 * partial wake lock so the work goes on; the screen coming back on, or unregistering, lets it go.
 */
class ScreenOnOffReceiver : BroadcastReceiver() {
    private var registered = false
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onReceive(context: Context, intent: Intent) {
        // The null check stops a second screen-off from creating another lock while one already
        // exists.
        if (intent.action == Intent.ACTION_SCREEN_OFF && wakeLock == null) {
            wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "musiccutter:work")
                .apply { acquire(WAKE_LOCK_TIMEOUT_MS) }
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            releaseWakeLock()
        }
    }

    fun register(activity: Activity) {
        if (registered) return
        registered = true
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SCREEN_ON) }
        ContextCompat.registerReceiver(activity, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun unregister(activity: Activity) {
        if (!registered) return
        registered = false
        // Unregistering first means no later broadcast can take a new lock after the release
        // below.
        activity.unregisterReceiver(this)
        releaseWakeLock()
    }

    private fun releaseWakeLock() {
        // isHeld is checked because the timed acquire may already have released the lock.
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
    }

    private companion object {
        /**
         * Ten minutes, i.e. 600000 ms.
         */
        const val WAKE_LOCK_TIMEOUT_MS = 10 * 60 * 1000L
    }
}
