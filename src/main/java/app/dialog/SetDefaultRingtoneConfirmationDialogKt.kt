/*
 * Builds a confirmation dialog on top of SimpleDialog, with the confirm title, a fixed message and
 * one primary button that runs the confirm callback and then the dismiss callback. The negative
 * button is SimpleDialog's default Cancel button, which calls the same onDismiss.
 */
package app.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.button.ActionButtons
import com.ralroza.musiccutter.R

@Composable
fun SetDefaultRingtoneConfirmationDialog(
    modifier: Modifier = Modifier,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    SimpleDialog(
        title = stringResource(R.string.confirm),
        onDismiss = onDismiss,
        content = { Text("Set the default ringtone to use this ringtone") },
        positiveButton = { DefaultRingtoneButton(onConfirm, onDismiss) },
        modifier = modifier
    )
}

@Composable
private fun DefaultRingtoneButton(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    ActionButtons.Primary(
        text = stringResource(R.string.make_default_ringtone_button),
        onClick = { onConfirm(); onDismiss() },
        modifier = Modifier.fillMaxWidth()
    )
}
