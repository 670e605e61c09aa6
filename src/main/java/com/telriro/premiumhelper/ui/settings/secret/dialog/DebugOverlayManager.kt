/*
 * Shows a floating DebugModeDialog over the resumed activity while
 * TestyUtils.isSecretActivityCouldBeOpened reports true. initialize observes the process
 * lifecycle; on each app start the check runs on IO, then on Main it either registers activity
 * callbacks and lazily creates a hidden panel, or unregisters, detaches and drops the panel and
 * disables recording. toggleDialog switches the panel's visibility and recording together.
 * onActivityResumed and onActivityPaused move the panel between activities' decor views. dialog,
 * registered and activityRef are all mutated from Main-dispatched code and activity callbacks.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.telriro.premiumhelper.configuration.testy.TestyUtils
import com.telriro.premiumhelper.util.ActivityTrackingBase
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DebugOverlayManager(private val debugDataManager: DebugDataManager) : ActivityTrackingBase() {

    /**
     * Null until a start-time check passes; reset to null when a later check fails.
     */
    private var dialog: DebugModeDialog? = null
    /**
     * Prevents registering the activity callbacks twice across repeated app starts.
     */
    private var registered = false
    /**
     * Weak so a finished activity is not retained; set on resume, cleared on pause.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Each call adds another process-lifecycle observer.
     */
    fun initialize(application: Application, phScope: CoroutineScope) {
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Main is needed for callback registration and view changes; only the check itself
                // runs on IO.
                phScope.launch(Dispatchers.Main) {
                    val isSecretActivityCouldBeOpened =
                        withContext(Dispatchers.IO) {
                            TestyUtils.isSecretActivityCouldBeOpened(application)
                        }
                    if (isSecretActivityCouldBeOpened) {
                        if (!registered) {
                            application.registerActivityLifecycleCallbacks(
                                this@DebugOverlayManager
                            )
                            registered = true
                        }
                        if (dialog == null) {
                            // Built with the application context so the same panel can move
                            // between activities.
                            dialog = DebugModeDialog(application.applicationContext).apply {
                                val screenWidth =
                                    application.applicationContext.resources.displayMetrics.widthPixels
                                val screenHeight =
                                    application.applicationContext.resources.displayMetrics.heightPixels
                                // For a 1080x1920 screen with dpToPx(16) equal to 32, this passes
                                // 720, 1280, 1080 − 720 − 32 = 328 and 32.
                                setInitialPositionAndSize(
                                    screenWidth * 2 / 3,
                                    screenHeight * 2 / 3,
                                    screenWidth - screenWidth * 2 / 3 - dpToPx(16),
                                    dpToPx(16)
                                )
                                // Starts hidden; only toggleDialog shows it.
                                hide()
                            }

                            dialog?.debugDataManager = debugDataManager
                        }
                    } else {
                        // Failing the check tears everything down, so callbacks stop and the panel
                        // disappears.
                        if (registered) {
                            application.unregisterActivityLifecycleCallbacks(
                                this@DebugOverlayManager
                            )
                            registered = false
                        }
                        // Detaches only from the tracked activity; when none is tracked,
                        // onActivityPaused has already detached the panel.
                        dialog?.let { dialog ->
                            val activity = activityRef?.get()
                            (activity?.window?.decorView as? ViewGroup)?.let { decorView ->
                                if (dialog.parent == decorView) {
                                    decorView.removeView(dialog)
                                }
                            }
                        }
                        dialog = null
                        // Stops recording, but already stored entries are kept.
                        debugDataManager.setEnabled(false)
                    }
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Does nothing while dialog is null.
     */
    fun toggleDialog() {
        dialog?.let { debugModeDialog ->
            if (debugModeDialog.isDraggable()) {
                debugModeDialog.hide()
                val activity = activityRef?.get()
                (activity?.window?.decorView as? ViewGroup)?.let { decorView ->
                    if (debugModeDialog.parent == decorView) {
                        decorView.removeView(debugModeDialog)
                    }
                }
                // Hiding the panel also stops log recording.
                debugDataManager.setEnabled(false)
            } else {
                debugModeDialog.show()
                val activity = activityRef?.get()
                (activity?.window?.decorView as? ViewGroup)?.let { decorView ->
                    if (debugModeDialog.parent != decorView) {
                        decorView.addView(debugModeDialog)
                        debugModeDialog.bringToFront()
                    }
                }
                debugDataManager.setEnabled(true)
            }
        }
    }

    /**
     * Runs only while the callbacks are registered, i.e. while the check passes.
     */
    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
        // Later entries are tagged with this activity's simple class name.
        debugDataManager.setScreenName(activity::class.java.simpleName)

        dialog?.let { debugModeDialog ->
            if (debugModeDialog.isDraggable()) {
                // Parent is null after onActivityPaused detached the panel, so it is re-attached
                // to the new activity.
                if (debugModeDialog.parent == null) {
                    val decorView = activity.window.decorView as ViewGroup
                    decorView.addView(debugModeDialog)
                    debugModeDialog.bringToFront()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only when it still points to the pausing activity, so a newer reference survives.
        if (activityRef?.get() == activity) {
            activityRef = null
        }
        // Always detaches on pause, so the panel never stays in a paused activity's view
        // hierarchy.
        dialog?.parent?.let { parent ->
            (parent as? ViewGroup)?.removeView(dialog)
        }
    }
}
