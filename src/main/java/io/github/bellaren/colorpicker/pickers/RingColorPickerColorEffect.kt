package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import colorutils.ColorMath
import kotlin.math.roundToInt

/**
 * Recomputes the picker's derived colors whenever the selected color, saturation, brightness or
 * alpha changes. It tints each channel of the selected color by saturation and stores the result
 * in hueColor. It then shades those channels by brightness into shadedColor and combines them with
 * alpha into resultColor. The final color is passed to onColorChanged.
 */
@Composable
internal fun RingColorPickerColorEffect(
    onColorChanged: (Color) -> Unit,
    selectedColor: MutableState<Color>,
    saturation: MutableState<Float>,
    hueColor: MutableState<Color>,
    brightness: MutableState<Float>,
    shadedColor: MutableState<Color>,
    alpha: MutableState<Float>,
    resultColor: MutableState<Color>
) {
  // The keys are values read at composition, so a change to any of the four restarts the effect.
  // Writes to the three output states do not retrigger it.
  LaunchedEffect(selectedColor.value, saturation.value, brightness.value, alpha.value) {
    val tinted = ColorMath.tint(ColorMath.red(selectedColor.readColorSnapshotRaw()), saturation.readSaturationRaw())
    val tintedG = ColorMath.tint(ColorMath.green(selectedColor.readColorSnapshotRaw()), saturation.readSaturationRaw())
    val tintedB = ColorMath.tint(ColorMath.blue(selectedColor.readColorSnapshotRaw()), saturation.readSaturationRaw())
    // hueColor is always written fully opaque, whatever the alpha is.
    hueColor.writeColorRawCopy(Color(tinted, tintedG, tintedB, 255))
    // Shading starts from the tinted channels, not from the stored hue color
    val shaded = ColorMath.shade(tinted, brightness.readBrightnessRaw())
    val shadedG = ColorMath.shade(tintedG, brightness.readBrightnessRaw())
    val shadedB = ColorMath.shade(tintedB, brightness.readBrightnessRaw())
    shadedColor.writeColorRawSnapshot(Color(shaded, shadedG, shadedB, 255))
    // Alpha is scaled to 0..255 and rounded, so alpha 0.5 gives round(127.5) = 128.
    resultColor.writeColorRaw(Color(shaded, shadedG, shadedB, (255 * alpha.readAlphaRaw()).roundToInt()))
    // The callback receives the value just written to resultColor.
    onColorChanged(resultColor.readColorRaw())
  }
}
