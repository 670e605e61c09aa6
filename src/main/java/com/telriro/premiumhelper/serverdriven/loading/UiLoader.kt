/*
 * Contract for suspending retrieval of a server-driven layout, possibly null.
 */
package com.telriro.premiumhelper.serverdriven.loading

import com.evritec.composeremote.component.LayoutWithVariables

interface UiLoader {
    suspend fun loadJson(): LayoutWithVariables?
}
