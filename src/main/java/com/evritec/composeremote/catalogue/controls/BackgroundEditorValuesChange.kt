/*
 * Builds a suspend block that, when run in a coroutine scope, hands the captured values map to the
 * callback.
 */
package com.evritec.composeremote.catalogue.controls

import kotlinx.coroutines.CoroutineScope

fun BackgroundEditorValuesChange(
    onValuesChanged: (Map<String, Any?>) -> Unit,
    values: Map<String, Any?>
): suspend CoroutineScope.() -> Unit = {
    onValuesChanged(values)
}
