/*
 * Holds Compose lambdas as object properties, so each is built once and reused: one shows the
 * assign-to-ringtone text inside a column, and two show the ringtone confirmation dialog with
 * empty confirm and dismiss callbacks.
 */
package app.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralroza.musiccutter.R

/**
 * Composable lambdas used by the set-default-ringtone confirmation dialog.
 */
object ComposableSingletons {
    /**
     * The ColumnScope receiver lets this be passed where a column-scoped content slot is expected.
     */
    val simpleDialogLambda: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.assign_to_ringtone),
            style = MaterialTheme.typography.bodyLarge
        )
    }
    val confirmDialogLambda: @Composable () -> Unit = {
        SetDefaultRingtoneConfirmationDialog(
            onConfirm = {},
            onDismiss = {}
        )
    }
    val confirmDialogPreviewLambda: @Composable () -> Unit = {
        SetDefaultRingtoneConfirmationDialog(
            onConfirm = {},
            onDismiss = {}
        )
    }
}
