/*
 * Direct accessors read and write Float, Offset and Color state, with Raw aliases that only
 * forward. blendChannel moves a single 0..255 channel toward white through ColorMath.tint or
 * toward black through ColorMath.shade, depending on a flag.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import colorutils.ColorMath

/**
 * readFloatState, readFloatOther and readFloatSnapshot have the same body and each returns value
 * unchanged.
 */
internal fun MutableState<Float>.readFloatState(): Float = value

internal fun MutableState<Float>.readFloatOther(): Float = value

internal fun MutableState<Float>.writeFloat(value: Float) {
  this.value = value
}

internal fun MutableState<Float>.readFloatSnapshot(): Float = value

internal fun MutableState<Offset>.writeOffsetState(value: Offset) {
  this.value = value
}

internal fun MutableState<Color>.readColorState(): Color = value

internal fun MutableState<Color>.writeColorState(value: Color) {
  this.value = value
}

/**
 * Each Raw alias calls its plain counterpart with the same arguments.
 */
internal fun MutableState<Float>.readFloatStateRaw(): Float = readFloatState()
internal fun MutableState<Float>.readFloatRawOther(): Float = readFloatOther()
internal fun MutableState<Float>.writeFloatRaw(value: Float) = writeFloat(value)
internal fun MutableState<Float>.readFloatSnapshotRaw(): Float = readFloatSnapshot()
internal fun MutableState<Offset>.writeOffsetStateRaw(value: Offset) = writeOffsetState(value)
internal fun MutableState<Color>.readColorStateRaw(): Color = readColorState()
internal fun MutableState<Color>.writeColorStateRaw(value: Color) = writeColorState(value)
/**
 * This forwards unchanged to blendChannel.
 */
internal fun blendChannelDelegate(source: Int, toWhite: Boolean, amount: Float): Int =
  blendChannel(source, toWhite, amount)
// Moves a channel towards white when toWhite is set, otherwise towards black
internal fun blendChannel(source: Int, toWhite: Boolean, amount: Float): Int =
  if (toWhite) ColorMath.tint(source, amount) else ColorMath.shade(source, amount)
