/*
 * Holds a snackbar's visuals plus an opaque extra, with value equality so an identical snack can
 * be detected. fromAction turns a snack action into plain strings and a Material3 duration.
 * fromSnackbarData copies a displayed snackbar's visuals and attaches the given extra. equals and
 * hashCode cover all five properties.
 */
package com.elrorel.common.ui.compose.action

import android.content.Context
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import com.elrorel.common.ui.action.DisplayAction

class CustomSnackbarVisuals(
    override val message: String,
    override val actionLabel: String?,
    override val withDismissAction: Boolean,
    override val duration: SnackbarDuration,
    val extra: Any?,
) : SnackbarVisuals {
    companion object {
        /**
         * Text is resolved against the Context here, so the visuals keep fixed strings rather than
         * resources.
         */
        fun fromAction(context: Context, snack: DisplayAction.Snack) =
            CustomSnackbarVisuals(
                message = snack.message.resolve(context),
                actionLabel = snack.actionLabel?.resolve(context),
                withDismissAction = snack.withDismissAction,
                duration = snack.duration.toSnackbarDuration(),
                extra = snack.extra,
            )

        /**
         * Returns null when no snackbar is showing; extra comes from the argument because
         * SnackbarData does not carry one.
         */
        fun fromSnackbarData(data: SnackbarData?, extra: Any?) =
            data?.run {
                CustomSnackbarVisuals(
                    message = visuals.message,
                    actionLabel = visuals.actionLabel,
                    withDismissAction = visuals.withDismissAction,
                    duration = visuals.duration,
                    extra = extra,
                )
            }
    }


    /**
     * Two instances are equal only when all five properties match, including extra by its own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomSnackbarVisuals) return false

        if (message != other.message) return false
        if (actionLabel != other.actionLabel) return false
        if (withDismissAction != other.withDismissAction) return false
        if (duration != other.duration) return false
        if (extra != other.extra) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same five properties, with a null label or extra
     * counting as 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + (actionLabel?.hashCode() ?: 0)
        result = 31 * result + withDismissAction.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CustomSnackbarVisuals(message=$message, actionLabel=$actionLabel, withDismissAction=$withDismissAction, duration=$duration, extra=$extra)"
    }
}
