package com.evritec.composeremote.component

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

/**
 * Only layout is required; missing variables and themes decode as empty maps.
 */
@Serializable
data class LayoutWithVariables(
    val variables: Map<String, @Polymorphic Any> = emptyMap(),
    val themes: Map<String, @Polymorphic Any> = emptyMap(),
    val layout: Map<String, @Polymorphic Any>
)
