/*
 * Maps a hue progress and a darkening amount to an opaque RGB Color, and offers read and write
 * accessors for IntOffset state. The simple ring effects use these accessors to store and read the
 * picker position, and they pass that position to hueColor to get the displayed color.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import colorutils.ColorMath
import hueutils.HueUtils
import io.github.bellaren.colorpicker.data.ColorRange
import kotlin.math.roundToInt

/**
 * This reads value directly, and the Raw variants below forward to the plain functions.
 */
internal fun MutableState<IntOffset>.readIntOffset(): IntOffset = value

internal fun MutableState<IntOffset>.writeIntOffset(value: IntOffset) {
  this.value = value
}

internal fun MutableState<IntOffset>.readIntOffsetRaw(): IntOffset = readIntOffset()
internal fun MutableState<IntOffset>.writeIntOffsetRaw(value: IntOffset) = writeIntOffset(value)
/**
 * This forwards unchanged to hueToColor.
 */
internal fun hueColor(progress: Float, deepProgress: Float): Color = hueToColor(progress, deepProgress)
// Builds the color for a position along the hue range, darkened by half of deepProgress
internal fun hueToColor(progress: Float, deepProgress: Float): Color =
    with(HueUtils) {
      // deg comes from HueUtils through the with block. The pair's second value picks the
      // ColorRange branch, and its first value is scaled by 255 to give the one channel that
      // varies.
      val segment = deg(progress)
      // Every channel passes through ColorMath.shade with half of deepProgress, so deepProgress 1
      // shades by 0.5 and deepProgress 0 shades by 0.
      val shadeAmount = deepProgress * 0.5f
      // Each branch fixes one channel at 255 and one at 0 and ramps the third, rising or falling,
      // so adjacent spans meet on shared colors. For example, RedToYellow with first 0.5 gives
      // green round(127.5) = 128 before shading.
      when (segment.second) {
        ColorRange.RedToYellow -> Color(
            ColorMath.shade(255, shadeAmount),
            ColorMath.shade((255.0f * segment.first).roundToInt(), shadeAmount),
            ColorMath.shade(0, shadeAmount),
        )
        ColorRange.YellowToGreen -> Color(
            ColorMath.shade((255 * (1 - segment.first)).roundToInt(), shadeAmount),
            ColorMath.shade(255, shadeAmount),
            ColorMath.shade(0, shadeAmount),
        )
        ColorRange.GreenToCyan -> Color(
            ColorMath.shade(0, shadeAmount),
            ColorMath.shade(255, shadeAmount),
            ColorMath.shade((255 * segment.first).roundToInt(), shadeAmount),
        )
        ColorRange.CyanToBlue -> Color(
            ColorMath.shade(0, shadeAmount),
            ColorMath.shade((255 * (1 - segment.first)).roundToInt(), shadeAmount),
            ColorMath.shade(255, shadeAmount),
        )
        ColorRange.BlueToPurple -> Color(
            ColorMath.shade((255 * segment.first).roundToInt(), shadeAmount),
            ColorMath.shade(0, shadeAmount),
            ColorMath.shade(255, shadeAmount),
        )
        ColorRange.PurpleToRed -> Color(
            ColorMath.shade(255, shadeAmount),
            ColorMath.shade(0, shadeAmount),
            ColorMath.shade((255 * (1 - segment.first)).roundToInt(), shadeAmount),
        )
      }
    }
