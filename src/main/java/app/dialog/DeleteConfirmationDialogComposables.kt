package app.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralroza.musiccutter.R

/**
 * Holding the lambdas as vals on an object means each is created once and reused on every
 * composition.
 */
object DeleteConfirmationDialogComposables {

    /**
     * The ColumnScope receiver matches the content slot of SimpleDialog.
     */
    val bodyLambda: @Composable (ColumnScope.() -> Unit) = {
        DeleteConfirmationBody()
    }

    val buttonsLambda: @Composable (() -> Unit) = {
        DeleteConfirmationButtons()
    }

    /**
     * The callbacks are empty, so taps in this dialog do nothing.
     */
    val previewLambda: @Composable (() -> Unit) = {
        DeleteConfirmationDialog(
            onConfirm = {},
            onDismiss = {}
        )
    }

}

@Composable
private fun DeleteConfirmationButtons() {
    DeleteConfirmationDialog(
        onConfirm = {},
        onDismiss = {})
}

@Composable
private fun ColumnScope.DeleteConfirmationBody() {
    Text(
        text = stringResource(id = R.string.confirm_delete_file_body),
        style = MaterialTheme.typography.bodyLarge
    )
}
