/*
 * Exposes the server-driven paywall state as a StateFlow by combining the delegate's offers flow
 * with the layout manager's layout flow. The delegate is built at construction from saved-state
 * arguments, and collection of the offers flow starts offer loading. Each emission from either
 * source becomes Unavailable when there is no layout, or a PremiumJsonViewState holding price text
 * and button callbacks. The companion factory supplies the application, a SavedStateHandle taken
 * from the creation extras, and the helper's layout manager, and leaves the other dependencies at
 * their PremiumHelper defaults.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.telriro.premium.base.UiState as LoadState
import com.telriro.premium.base.PremiumOffersCoordinator
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.PriceFormatter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import logging.Logger

/**
 * Any dependency passed explicitly replaces its default, which would otherwise be read from
 * PremiumHelper.getInstance() at construction.
 */
class ServerDrivenViewModel(
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val layoutManager: ServerDrivenLayoutManager,
    private val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        application,
        PriceFormatter(application),
        PremiumHelper.getInstance().configuration
    ),
    private val coordinator: RelaunchCoordinator = PremiumHelper.getInstance().relaunchCoordinator,
    vmDelegateProvider: PremiumVMDelegateProvider = PremiumVMDelegateProvider(
        PremiumHelper.getInstance().configuration,
        application,
    )
) : ViewModel() {

    /**
     * Property initializers run in declaration order, so this must stay above startLikePro and
     * uiState, which both read it. It is scoped to viewModelScope, so its work is cancelled when
     * the ViewModel is cleared.
     */
    val delegate = vmDelegateProvider.createDelegate(
        scope = viewModelScope,
        args = PremiumArgs.fromSavedStateHandle(savedStateHandle)
    )

    /**
     * Computed once from the delegate's screen type and passed to both the feature-list and
     * UI-state builders below.
     */
    val startLikePro = delegate.screenType == PremiumScreenType.START_LIKE_PRO
    /**
     * Held as a Lazy, so isShowOnAppLaunch runs only on the first read of value, and at most once
     * under the default synchronized mode.
     */
    private val relaunchAvailable = lazy { coordinator.isShowOnAppLaunch() }

    init {
        Logger.i("[SERVER_DRIVEN] init, ${this.hashCode()}")
    }

    /**
     * Eager sharing starts collection at construction rather than at the first subscriber. Because
     * combine waits for a value from each source, the state stays Initial until both offers and
     * layoutFlow have emitted.
     */
    val uiState: StateFlow<UiState> = delegate.offers
        .onStart {
            // Runs when collection of delegate.offers begins, which with Eagerly happens once at
            // construction. skuProvider supplies the feature list, and uiMapper maps loaded data
            // into the price model.
            delegate.loadOffers(
                skuProvider = { premiumOffersCoordinator.buildFeatureList(false, startLikePro) },
                uiMapper = { premiumOffersCoordinator.buildUiState(it, false, startLikePro) }
            )
        }
        .combine(layoutManager.layoutFlow) { priceModel, layoutState ->
            Logger.log("[SERVER_DRIVEN] uiState: $priceModel, layoutState.variables: ${layoutState?.variables}")
            // A missing layout wins over price data: even a Success price state yields
            // Unavailable.
            if (layoutState == null) {
                Logger.warning("[SERVER_DRIVEN] layoutState is null")
                return@combine UiState.Unavailable
            }

            // priceText is empty unless the offers state is LoadState.Success with data, so the
            // layout still shows while loading or after an error.
            UiState.PremiumJsonViewState(
                layoutWithVariables = layoutState,
                priceText = (priceModel as? LoadState.Success)?.data?.priceText.orEmpty(),
                onCloseButtonClick = { delegate.onClose() },
                onCtaButtonClick = { activity ->
                    val firstOffer = delegate.offersList.firstOrNull()
                    if (firstOffer != null) {
                        // The CTA always buys the first offer in offersList, and it closes the
                        // screen instead when the list is empty.
                        delegate.purchase(firstOffer, activity)
                    } else {
                        delegate.onClose()
                    }
                }
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = UiState.Initial,
        )

    companion object {
        // The returned instance is cast to T without checking modelClass, hence the suppression.
        @Suppress("UNCHECKED_CAST")
        fun createFactory(context: Context): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras
                ): T {
                    // The ViewModel keeps the application context, not the caller's possibly
                    // Activity context.
                    val application = context.applicationContext as Application
                    val savedState = extras.createSavedStateHandle()
                    // Creation fails with IllegalArgumentException when PremiumHelper has no
                    // layout manager.
                    val layoutManager = PremiumHelper.getInstance().layoutManager
                        ?: throw IllegalArgumentException("Required value was null.")
                    return ServerDrivenViewModel(
                        application,
                        savedState,
                        layoutManager
                    ) as T
                }
            }
    }
}
