package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset

/**
 * Whenever position changes, x over width becomes the hue progress and y over height becomes the
 * darkening amount for hueColor. The resulting color is passed to onColorChanged.
 */
@Composable
internal fun SimpleRingColorPickerColorEffect(
    onColorChanged: (Color) -> Unit,
    width: Int,
    height: Int,
    position: MutableState<IntOffset>
) {
  LaunchedEffect(position.value) {
    onColorChanged(
        hueColor(
            progress = position.readIntOffsetRaw().x / width.toFloat(),
            deepProgress = (position.readIntOffsetRaw().y / height.toFloat()).coerceIn(0f, 1f)))
  }
}
