package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import colorutils.ColorMath
import hueutils.AngleUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * Places the position on a disc of the given radius centered at (radius, radius). The hue sets the
 * angle, and saturation sets the distance as a fraction of the radius. The HSV value component is
 * ignored.
 */
@Composable
internal fun RingColorPickerHueEffect(
    color: Color,
    radius: MutableState<Float>,
    position: MutableState<Offset>,
) {
  // This runs only when color changes, so a later change to radius alone leaves the position
  // unchanged.
  LaunchedEffect(color) {
    // While the radius is zero or negative, no position is written.
    if (radius.readRadiusRaw() > 0f) {
      val hsv = ColorMath.toHsv(color)
      val hueRad = AngleUtils.hueToRadians(hsv[0])
      val satRad = hsv[1].toDouble()
      // Saturation 1 at an angle of 0 gives (2r, r), and saturation 0 gives the center (r, r).
      position.writeOffsetRaw(Offset(
        (radius.readRadiusRaw() + cos(hueRad) * satRad * radius.readRadiusRaw()).toFloat(),
        (radius.readRadiusRaw() + sin(hueRad) * satRad * radius.readRadiusRaw()).toFloat()
      ))
    }
  }
}
