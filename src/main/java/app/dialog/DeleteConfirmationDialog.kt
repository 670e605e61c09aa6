/*
 * Builds a delete-file confirmation dialog by handing SimpleDialog a title, a fixed body and a
 * delete button styled in error colors. Confirm is wired to the button's click, and dismiss goes
 * straight to SimpleDialog. The body comes from a private object that holds Compose lambdas, so
 * the same lambda instance is reused on each recomposition. The other private helpers build the
 * dialog with empty callbacks or show a second body text.
 */
package app.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.button.ActionButton
import com.ralroza.musiccutter.R

@Composable
fun DeleteConfirmationDialog(
    modifier: Modifier = Modifier,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The caller's modifier applies only to the dialog, while the button always fills the width on
    // its own.
    SimpleDialog(
        title = stringResource(R.string.confirm_delete_file_title),
        onDismiss = onDismiss,
        content = DeleteConfirmationDialogComposables.bodyLambda,
        modifier = modifier,
        positiveButton = {
            ActionButton(
                text = stringResource(R.string.delete),
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer,
                ),
            )
        },
    )
}

/**
 * Body content shown in the delete confirmation dialog.
 */
private object DeleteConfirmationDialogComposables {
    /**
     * This uses delete_file_confirmation_message, which is a different string from the one in the
     * body helper below.
     */
    val bodyLambda: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.delete_file_confirmation_message),
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    val buttonsLambda: @Composable (() -> Unit) = {
        DeleteConfirmationButtons()
    }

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
