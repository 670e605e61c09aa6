package controller

import android.app.ProgressDialog
import android.content.Context
import androidx.annotation.StringRes
import kotlinx.coroutines.delay

/**
 * A 0 to 100 progress dialog for a piece of work, shown only when the work outlasts a short
 * delay. Its members are called on the UI thread.
 */
@Suppress("DEPRECATION")
class ProgressController(context: Context, cancelable: Boolean) {
    private var finished = false
    private val dialog = ProgressDialog(context).apply {
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        max = 100
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
    }

    fun setMessage(@StringRes message: Int) {
        dialog.setMessage(dialog.context.getString(message))
    }

    fun setOnCancelListener(listener: () -> Unit) {
        dialog.setOnCancelListener { listener() }
    }

    fun setOnShowListener(listener: () -> Unit) {
        dialog.setOnShowListener { listener() }
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dialog.setOnDismissListener { listener() }
    }

    suspend fun showAfterDelay() {
        delay(SHOW_DELAY_MS)
        if (!finished) dialog.show()
    }

    fun setProgress(progress: Int) {
        dialog.progress = progress
    }

    fun complete() {
        setProgress(100)
        dismiss()
    }

    fun dismiss() {
        finished = true
        dialog.dismiss()
    }

    fun isShowing() = dialog.isShowing

    private companion object {
        const val SHOW_DELAY_MS = 500L
    }
}
