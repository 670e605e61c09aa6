/*
 * Carries a required layout map plus variables and themes maps that default to empty; @Contextual
 * values need a contextual serializer registered.
 */
package com.evritec.composeremote.component

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class LayoutWithVariables(
    val variables: Map<String, @Contextual Any> = emptyMap(),
    val themes: Map<String, @Contextual Any> = emptyMap(),
    val layout: Map<String, @Contextual Any>
)
