/*
 * Provides a generic alert dialog shell. SimpleDialog passes dismiss requests to BasicAlertDialog
 * and hands its slots to SimpleDialogContent, which stacks a bold title, the caller's content and
 * then the positive and negative buttons in a rounded, padded column. With no negativeButton
 * given, a full-width Cancel button that calls onDismiss is used, so an outside tap and Cancel
 * share one callback.
 */
package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.button.ActionButtons
import com.ralroza.musiccutter.R

/**
 * A custom negativeButton replaces the default Cancel button, so it closes the dialog only if it
 * calls onDismiss itself.
 */
@Composable
fun SimpleDialog(
    title: String,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    positiveButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    negativeButton: @Composable () -> Unit = { CancelButton(onDismiss) }
) {
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier
    ) {
        SimpleDialogContent(title, content, positiveButton, negativeButton)
    }
}

@Composable
private fun CancelButton(onDismiss: () -> Unit) {
    // The 8dp top padding is the only gap between this button and the positive button above it,
    // because the column adds no spacing of its own.
    ActionButtons.Secondary(
        text = stringResource(R.string.cancel),
        onClick = onDismiss,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
    )
}

@Composable
private fun SimpleDialogContent(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
    positiveButton: @Composable () -> Unit,
    negativeButton: @Composable () -> Unit
) {
    // Background comes before padding, so the rounded surface colour fills the whole dialog,
    // including the 24dp inset.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .background(
                color = MaterialTheme.colorScheme.surfaceContainerLowest,
                shape = RoundedCornerShape(24.dp)
            )
            .padding(24.dp)
    ) {
        Text(
            text = title,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Content runs with ColumnScope as its receiver, so it can use column-only modifiers such
        // as weight or align.
        content()
        Spacer(modifier = Modifier.height(24.dp))
        positiveButton()
        negativeButton()
    }
}
