/*
 * Direct read and write accessors cover Offset, Color, IntSize and Float state, and each has a Raw
 * alias that forwards to it. No accessor here transforms the value it reads or writes.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize

internal fun MutableState<Offset>.readOffset(): Offset = value

/**
 * readColorCurrent and readColorValue have identical bodies.
 */
internal fun MutableState<Color>.readColorCurrent(): Color = value

internal fun MutableState<Color>.readColorValue(): Color = value

internal fun MutableState<Color>.writeColorCurrent(value: Color) {
  this.value = value
}

internal fun MutableState<Offset>.writeOffsetCurrent(value: Offset) {
  this.value = value
}

internal fun MutableState<IntSize>.readIntSize(): IntSize = value

internal fun MutableState<Float>.readFloatCurrent(): Float = value

/**
 * Each Raw alias calls its plain counterpart with no added logic.
 */
internal fun MutableState<Offset>.readOffsetRaw(): Offset = readOffset()
internal fun MutableState<Color>.readColorCurrentRaw(): Color = readColorCurrent()
internal fun MutableState<Color>.readColorValueRaw(): Color = readColorValue()
internal fun MutableState<Color>.writeColorCurrentRaw(value: Color) = writeColorCurrent(value)
internal fun MutableState<Offset>.writeOffsetCurrentRaw(value: Offset) = writeOffsetCurrent(value)
internal fun MutableState<IntSize>.readIntSizeRaw(): IntSize = readIntSize()
internal fun MutableState<Float>.readFloatCurrentRaw(): Float = readFloatCurrent()
