/*
 * Thin extension accessors read or assign the value of Compose MutableState holders for Color,
 * Float and Offset. Every writer here assigns value directly, so a write reaches snapshot readers
 * like any plain state assignment. Each Raw function forwards to its plain counterpart and adds no
 * behavior, so a change to a plain accessor also changes its Raw alias.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

internal fun MutableState<Color>.readColor(): Color = value

internal fun MutableState<Color>.writeColor(value: Color) {
  this.value = value
}

/**
 * The body is identical to writeColor, and no copy of the Color is made here.
 */
internal fun MutableState<Color>.writeColorCopy(value: Color) {
  this.value = value
}

/**
 * This also assigns value directly, the same as writeColor and writeColorCopy.
 */
internal fun MutableState<Color>.writeColorSnapshot(value: Color) {
  this.value = value
}

/**
 * The float readers all return value unchanged. Each is named for the state it reads.
 */
internal fun MutableState<Float>.readSaturation(): Float = value

internal fun MutableState<Float>.readBrightness(): Float = value

internal fun MutableState<Float>.readAlpha(): Float = value

internal fun MutableState<Float>.readRadius(): Float = value

internal fun MutableState<Offset>.writeOffset(value: Offset) {
  this.value = value
}

/**
 * This reads value directly, the same as readColor.
 */
internal fun MutableState<Color>.readColorSnapshot(): Color = value

/**
 * This forwards to readColor.
 */
internal fun MutableState<Color>.readColorRaw(): Color = readColor()

internal fun MutableState<Color>.writeColorRaw(value: Color) = writeColor(value)

internal fun MutableState<Color>.writeColorRawCopy(value: Color) = writeColorCopy(value)

internal fun MutableState<Color>.writeColorRawSnapshot(value: Color) = writeColorSnapshot(value)

internal fun MutableState<Float>.readSaturationRaw(): Float = readSaturation()

internal fun MutableState<Float>.readBrightnessRaw(): Float = readBrightness()

internal fun MutableState<Float>.readAlphaRaw(): Float = readAlpha()

internal fun MutableState<Float>.readRadiusRaw(): Float = readRadius()

internal fun MutableState<Offset>.writeOffsetRaw(value: Offset) = writeOffset(value)

internal fun MutableState<Color>.readColorSnapshotRaw(): Color = readColorSnapshot()
