/*
 * Gives SimpleDialog a one-button form for showing information. The content is passed through
 * unchanged and the negative slot is left empty. A full-width ActionButton labelled confirmText,
 * which defaults to the ok string, calls onDismiss, so confirming and dismissing act the same way.
 */
package app.dialog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.button.ActionButton
import com.ralroza.musiccutter.R

@Composable
fun InfoDialog(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable (ColumnScope.() -> Unit),
    modifier: Modifier = Modifier,
    confirmText: String = stringResource(R.string.ok)
) {
    SimpleDialog(
        title = title,
        onDismiss = onDismiss,
        content = content,
        negativeButton = {},
        positiveButton = {
            ActionButton(
                text = confirmText,
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth()
            )
        },
        modifier = modifier
    )
}
