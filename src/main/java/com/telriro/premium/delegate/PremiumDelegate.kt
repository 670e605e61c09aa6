/*
 * Exposes offer loading state as a StateFlow and one-shot screen events as a Flow for observers.
 */
package com.telriro.premium.delegate

import com.telriro.premium.base.PremiumEvent
import com.telriro.premium.base.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface PremiumDelegate<SS> {
    val offers: StateFlow<UiState<SS>>
    val events: Flow<PremiumEvent>
}
