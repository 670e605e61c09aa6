/*
 * Drives a settings screen that shows configuration values from two sources as one flat list of
 * titles and options, published through a single state flow. On creation it loads the locally
 * cached Toto values. selectSource switches to a remote Toto fetch on the IO dispatcher, or to
 * Firebase, whose list is built from cached Firebase values by the listener handed to the
 * configuration. Each load emits Loading for its source first, then content, or Error for the
 * remote Toto fetch. toggleConfigVisibility flips the visibility flag on the current content state
 * and leaves other states unchanged.
 */
package com.telriro.premiumhelper.ui.settings.secret

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ViewState.Content
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ViewState.ContentWithSource
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ViewState.Error
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ViewState.Loading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PhSecretSettingsViewModel : ViewModel() {

    sealed class ViewState {

        data class Loading(val source: ConfigSource) : ViewState()

        open class Content(
            val params: List<ConfigParam>,
            val isConfigVisible: Boolean
        ) : ViewState()

        /**
         * Extends the open Content so that any `is Content` check also matches it. It is not a
         * data class, so a changed copy has to be built by hand, as toggleConfigVisibility does.
         */
        class ContentWithSource(
            params: List<ConfigParam>,
            val source: TotoConfigSource,
            val responseTime: Long,
            isConfigVisible: Boolean
        ) : Content(params, isConfigVisible)

        data class Error(val source: ConfigSource, val e: Exception) : ViewState()
    }

    enum class ConfigSource {
        Toto,
        Firebase
    }

    enum class TotoConfigSource {
        LOCAL, REMOTE
    }

    /**
     * Starts as Loading for Toto, which matches the load that init starts at once.
     */
    private val _state = MutableStateFlow<ViewState>(Loading(ConfigSource.Toto))
    val uiState = _state.asStateFlow()

    init {
        fetchCachedTotoConfig()
    }

    private fun fetchCachedFirebaseConfig() {
        viewModelScope.launch {
            _state.emit(Loading(ConfigSource.Firebase))
            // Each Firebase entry becomes a Title with its key followed by an Option with its
            // value, weight -1 and selected true, so two entries give four list items.
            val params = PremiumHelper.PH.instance
                .configuration
                .firebaseValues
                .map { entry ->
                    listOf(
                        ConfigParam.Title(entry.key),
                        ConfigParam.Option(entry.value, -1, true)
                    )
                }
                .flatten()

            _state.emit(Content(params, false))
        }
    }

    private fun fetchCachedTotoConfig() {
        viewModelScope.launch {
            _state.emit(Loading(ConfigSource.Toto))

            val params = PremiumHelper.PH.instance
                .configuration
                .local
                .map { entry ->
                    listOf(
                        ConfigParam.Title(entry.key),
                        ConfigParam.Option(entry.value, -1, true)
                    )
                }
                .flatten()

            // The local Toto values carry no response time, so 0 is passed with the LOCAL source.
            _state.emit(ContentWithSource(params, TotoConfigSource.LOCAL, 0, false))
        }
    }

    private fun fetchRemoteTotoConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _state.emit(Loading(ConfigSource.Toto))

                val configuration = PremiumHelper.PH.instance.totoFeature.getConfig()
                val cachedState = PremiumHelper.PH.instance.configuration.local

                // Each remote parameter gives one Title followed by one Option per weighted value.
                // If there is no local entry with the parameter's name, null is compared with each
                // key, so no option is selected. For example, a parameter "a" with values x and y
                // and a local a=y yields Title(a), Option(x), then Option(y) marked selected.
                val params = configuration.params.map { param ->
                    val options = param.weightedValues.map { weight ->
                        ConfigParam.Option(
                            value = weight.key,
                            weight = weight.value,
                            // Marks the value currently stored locally for this parameter
                            selected = cachedState.entries.firstOrNull { it.key == param.name }?.value == weight.key
                        )
                    }
                    listOf(ConfigParam.Title(param.name)) + options
                }.flatten()

                _state.emit(
                    ContentWithSource(
                        params,
                        TotoConfigSource.REMOTE,
                        configuration.responseInfo.responseTime,
                        false
                    )
                )
            } catch (e: Exception) {
                // An exception from getConfig or from building the list replaces the Loading state
                // with Error for Toto.
                _state.emit(Error(ConfigSource.Toto, e))
            }
        }
    }

    private fun fetchRemoteFirebaseConfig() {
        // Loading is set at once, before the listener is registered. The list appears only when
        // the listener runs fetchCachedFirebaseConfig, which emits Loading again and then Content.
        _state.update { Loading(ConfigSource.Firebase) }
        PremiumHelper.PH.instance
            .configuration
            .setFetchResultListener { fetchCachedFirebaseConfig() }
    }

    fun selectSource(source: ConfigSource) {
        when (source) {
            ConfigSource.Toto -> fetchRemoteTotoConfig()
            ConfigSource.Firebase -> fetchRemoteFirebaseConfig()
        }
    }

    fun toggleConfigVisibility() {
        // ContentWithSource must be matched before Content because it is also a Content. In the
        // other order, toggling would drop the source and responseTime. Loading and Error pass
        // through unchanged.
        _state.update { current ->
            when (current) {
                is ContentWithSource -> ContentWithSource(
                    params = current.params,
                    source = current.source,
                    responseTime = current.responseTime,
                    isConfigVisible = !current.isConfigVisible
                )

                is Content -> Content(
                    params = current.params,
                    isConfigVisible = !current.isConfigVisible
                )

                else -> current
            }
        }
    }
}
