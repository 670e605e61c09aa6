/*
 * Compose buttons with a text label. ActionButton fills with the given colors, Primary uses it
 * with the default colors, and Secondary draws an outlined button.
 */
package app.button

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
) {
    Button(onClick = onClick, modifier = modifier, colors = colors) { Text(text) }
}

object ActionButtons {
    @Composable
    fun Primary(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) =
        ActionButton(text, onClick, modifier)

    @Composable
    fun Secondary(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
        // This is drawn directly rather than through ActionButton, so it has no colors parameter
        // and keeps the outlined defaults.
        OutlinedButton(onClick = onClick, modifier = modifier) { Text(text) }
    }
}
