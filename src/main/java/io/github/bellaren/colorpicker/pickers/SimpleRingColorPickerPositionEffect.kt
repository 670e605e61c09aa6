package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import colorutils.ColorMath
import kotlin.math.roundToInt

/**
 * Maps a color back to a picker position when the color changes. The hue fraction of a full turn
 * sets x, and one minus the HSV value sets y, while saturation plays no part.
 */
@Composable
internal fun SimpleRingColorPickerPositionEffect(
    color: Color,
    width: Int,
    height: Int,
    position: MutableState<IntOffset>
) {
  LaunchedEffect(color) {
    val hsv = ColorMath.toHsv(color)
    // Hue 180 on a width of 200 gives h 0.5, so x = 100.
    val h = hsv[0] / 360.0f
    // Value 1 puts y at 0 and value 0 puts y at height, so darker colors sit lower.
    val v = 1 - hsv[2]
    position.writeIntOffsetRaw(
        IntOffset(
            x = (h * width).roundToInt(),
            y = (v * height).roundToInt(),
        ))
  }
}
