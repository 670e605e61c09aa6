/*
 * Keeps the drawer's UI state in a StateFlow that starts as null and is filled by updateState.
 * updateState runs once at construction and again on each Started event. Each run launches in
 * viewModelScope and replaces the whole state with premium and privacy-option flags read from
 * PremiumHelperWrapper. The injected Actioner is only handed out through getActioner.
 */
package com.ralroza.musiccutter.feature.drawer.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.elrorel.common.ui.action.ActionProvider
import com.elrorel.common.ui.action.Actioner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DrawerViewModel @Inject constructor(private val actioner: Actioner) : ViewModel(), ActionProvider {
    /**
     * Null until the first launched update has set a value.
     */
    private val uiState = MutableStateFlow<DrawerUiState?>(null)

    init {
        updateState()
    }

    fun getUiState(): StateFlow<DrawerUiState?> {
        return uiState
    }

    fun handleEvent(event: DrawerEvent) {
        when (event) {
            is DrawerEvent.Started -> {
                updateState()
            }
        }
    }

    fun updateState() {
        viewModelScope.launch {
            uiState.value = PremiumHelperWrapper.run {
                // isPrivacyOptionsRequired() fills the showConsent slot positionally.
                DrawerUiState(isPremium(), isPrivacyOptionsRequired())
            }
        }
    }

    override fun getActioner(): Actioner {
        return actioner
    }
}
