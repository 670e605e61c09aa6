package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * The color writers below (writeColor, writeColorCopy, writeColorSnapshot) all assign value in the
 * same way. Their suffixes do not change behavior.
 */
internal fun MutableState<Color>.readColor(): Color = value

internal fun MutableState<Color>.writeColor(value: Color) {
  this.value = value
}

internal fun MutableState<Color>.writeColorCopy(value: Color) {
  this.value = value
}

internal fun MutableState<Color>.writeColorSnapshot(value: Color) {
  this.value = value
}

/**
 * The numbered float readers all return value unchanged. They differ only in name.
 */
internal fun MutableState<Float>.readFloatOne(): Float = value

internal fun MutableState<Float>.readFloatTwo(): Float = value

internal fun MutableState<Float>.readFloatThree(): Float = value

internal fun MutableState<Float>.readFloatFour(): Float = value

internal fun MutableState<Offset>.writeOffset(value: Offset) {
  this.value = value
}

internal fun MutableState<Color>.readColorSnapshot(): Color = value

/**
 * Each Raw variant delegates one-to-one to the matching reader or writer above.
 */
internal fun MutableState<Color>.readColorRaw(): Color = readColor()

internal fun MutableState<Color>.writeColorRaw(value: Color) = writeColor(value)

internal fun MutableState<Color>.writeColorRawCopy(value: Color) = writeColorCopy(value)

internal fun MutableState<Color>.writeColorRawSnapshot(value: Color) = writeColorSnapshot(value)

internal fun MutableState<Float>.readFloatRawOne(): Float = readFloatOne()

internal fun MutableState<Float>.readFloatRawTwo(): Float = readFloatTwo()

internal fun MutableState<Float>.readFloatRawThree(): Float = readFloatThree()

internal fun MutableState<Float>.readFloatRawFour(): Float = readFloatFour()

internal fun MutableState<Offset>.writeOffsetRaw(value: Offset) = writeOffset(value)

internal fun MutableState<Color>.readColorSnapshotRaw(): Color = readColorSnapshot()
