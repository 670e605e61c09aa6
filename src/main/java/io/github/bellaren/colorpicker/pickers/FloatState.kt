/*
 * Reads a Float state's value directly, with a Raw alias that forwards to it.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.runtime.MutableState

internal fun MutableState<Float>.readSingleFloat(): Float = value

internal fun MutableState<Float>.readSingleFloatRaw(): Float = readSingleFloat()
