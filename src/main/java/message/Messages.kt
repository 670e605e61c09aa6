package message

import androidx.annotation.StringRes
import com.elrorel.common.ui.action.DisplayAction
import com.elrorel.core.android.model.StrOrRes

/**
 * A snackbar with the text of a string resource.
 */
fun resource(@StringRes resId: Int): DisplayAction = DisplayAction.Snack(StrOrRes(resId))

/**
 * A snackbar with the given text or resource.
 */
fun text(message: StrOrRes): DisplayAction = DisplayAction.Snack(message)
