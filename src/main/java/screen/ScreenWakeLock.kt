package screen

import android.app.Activity
import android.view.WindowManager

/**
 * Keeps the activity's screen from turning off while its window shows.
 */
object ScreenWakeLock {
    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
        if (keepOn) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
