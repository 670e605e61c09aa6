/*
 * Adds a Boolean flag property that reads and writes a MutableState's value, plus a star-projected
 * variant.
 */
package app.ui.compose

import androidx.compose.runtime.MutableState

var MutableState<Boolean>.flag: Boolean
    get() = value
    set(value: Boolean) {
       this.value = value
    }

/**
 * The cast is unchecked, so the state must actually hold a Boolean.
 */
@Suppress("UNCHECKED_CAST")
var MutableState<*>.flagRaw: Boolean
    get() = (this as MutableState<Boolean>).flag
    set(value: Boolean) {
        (this as MutableState<Boolean>).flag = value
    }
