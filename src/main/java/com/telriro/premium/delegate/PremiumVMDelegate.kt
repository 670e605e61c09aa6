/*
 * Drives a premium paywall for a screen's view model. loadOffers fetches an offer for each SKU on
 * the IO dispatcher, publishes Loading, Success or Failure through offers, and reports the shown
 * paywall to analytics. purchase starts a billing flow in the given scope, cancels any earlier
 * one, and calls onClose on success. onClose uses the screen type to choose between emitting
 * CloseScreen and OpenNewScreen through a buffered channel. The loaded-offer list is shared by
 * loadOffers, offersList and onClose, so the offer-validity check in onClose depends on a load
 * having run.
 */
package com.telriro.premium.delegate

import android.app.Activity
import com.telriro.premium.base.PremiumEvent
import com.telriro.premium.base.UiState
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.OfferResult
import com.telriro.premiumhelper.performance.PerformanceTracker
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.UiMode
import com.telriro.premiumhelper.util.valueOrNull
import logging.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PremiumVMDelegate<SS>(
    private val scope: CoroutineScope,
    private val args: PremiumArgs,
    private val premiumHelper: PremiumHelper = PremiumHelper.getInstance(),
    private val performanceTracker: PerformanceTracker = PerformanceTracker.get(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val paywallType: PaywallType = PaywallType.APP_DEFINED,
    private val layoutId: String? = null,
    private val screenMode: UiMode = UiMode.UNKNOWN,
) : PremiumDelegate<SS> {

    val screenType: PremiumScreenType = args.screenType

    /**
     * START_LIKE_PRO always reports "onboarding", whatever args.source holds. Other types use
     * args.source and fall back to "relaunch" when it is null.
     */
    private val source: String = if (args.screenType == PremiumScreenType.START_LIKE_PRO) {
        "onboarding"
    } else {
        args.source ?: "relaunch"
    }

    /**
     * Starts as Loading and is only ever changed by loadOffers. A second load does not reset it to
     * Loading.
     */
    private val _offers = MutableStateFlow<UiState<SS>>(UiState.Loading)
    override val offers: StateFlow<UiState<SS>> = _offers.asStateFlow()

    /**
     * Buffered, so trySend in onClose does not suspend. Events sent before anyone collects wait in
     * the buffer, and receiveAsFlow hands each event to a single collector.
     */
    private val eventsChannel = Channel<PremiumEvent>(Channel.BUFFERED)
    override val events: Flow<PremiumEvent> = eventsChannel.receiveAsFlow()

    /**
     * Copy-on-write, so a load can replace the contents while other coroutines read it through
     * offersList.
     */
    private val loadedOffers = CopyOnWriteArrayList<OfferResult>()

    /**
     * Returns the live list, not a snapshot, so it reflects the clear and addAll of any later
     * load.
     */
    val offersList: List<OfferResult>
        get() = loadedOffers

    /**
     * Kept so that a new purchase can cancel the collection of the previous one.
     */
    private var purchaseJob: Job? = null

    /**
     * The START_LIKE_PRO open event fires once per delegate, before any load.
     */
    init {
        if (args.screenType == PremiumScreenType.START_LIKE_PRO) {
            premiumHelper.analytics.onStartLikeProOpened()
        }
    }

    /**
     * Keeps each successfully fetched offer in SKU order and maps the whole list with uiMapper
     * into Success. For example, three SKUs where the second returns an Error leave two offers,
     * and the first SKU's offer supplies the product ID for the analytics calls.
     */
    fun loadOffers(
        skuProvider: suspend () -> List<String>,
        uiMapper: (List<OfferResult>) -> SS,
        onLoaded: (suspend () -> Unit)? = null,
    ) {
        // Exceptions are logged. On failure, or when no offer loads, offers becomes Failure.
        scope.launch(ioDispatcher) {
            try {
                // The finally block pairs onLoadingFinished with this call, including on the early
                // return and on exceptions.
                performanceTracker.onLoadingStarted()
                performanceTracker.setScreenType(
                    if (args.screenType == PremiumScreenType.START_LIKE_PRO)
                        "start_like_pro"
                    else
                        "relaunch"
                )

                val skus = skuProvider()
                // Cleared only after skuProvider returns, so a provider that throws leaves the
                // previous offers in place.
                loadedOffers.clear()

                val offers = skus.mapNotNull { sku ->
                    valueOrNull(premiumHelper.getOffer(sku)).let { offer ->
                        if (offer == null || offer is OfferResult.Error) {
                            Logger.error("[PREMIUM_DELEGATE] failed to load offer for sku: $sku")
                            return@mapNotNull null
                        }

                        offer
                    }
                }

                loadedOffers.addAll(offers)

                // An empty SKU list and a list where every SKU fails both end here with Failure,
                // never with an empty Success.
                if (loadedOffers.isEmpty()) {
                    Logger.warning("[PREMIUM_DELEGATE] no offers fetched")
                    _offers.value = UiState.Failure(IllegalStateException("No offers fetched"))
                    return@launch
                }

                val offer = loadedOffers.first()

                // Only RELAUNCH reports the loaded offer; START_LIKE_PRO skips this event.
                if (args.screenType == PremiumScreenType.RELAUNCH) {
                    premiumHelper.analytics.onRelaunchOfferLoaded(productId = offer.sku())
                }

                // uiMapper runs on ioDispatcher, so it must not touch state that is confined to
                // the main thread.
                val mappedState = uiMapper(loadedOffers)
                _offers.value = UiState.Success(mappedState)

                premiumHelper.analytics.onPaywallShown(
                    productId = offer.sku(),
                    source = source,
                    type = paywallType,
                    paywallId = layoutId,
                    buttonUiMode = screenMode
                )

                // Runs after the state is already Success. An exception thrown here is caught
                // below and replaces Success with Failure.
                onLoaded?.invoke()

            } catch (error: Exception) {
                Logger.exception(error, "[PREMIUM_DELEGATE] exception")
                _offers.value = UiState.Failure(error)
            } finally {
                performanceTracker.onLoadingFinished()
            }
        }
    }

    /**
     * Purchase start is reported first, even when the empty-SKU branch then skips billing.
     */
    fun purchase(offer: OfferResult, activity: Activity) {
        premiumHelper.analytics.onPurchaseStarted(
            source = source,
            productId = offer.sku(),
            type = paywallType,
            paywallId = layoutId,
            buttonUiMode = screenMode
        )

        // When the configuration allows empty SKUs, an offer with an empty SKU closes the screen
        // without starting billing.
        if (premiumHelper.configuration.allowsEmptySku() && offer.sku().isEmpty()) {
            onClose()
            return
        }

        // Cancelling stops the earlier collection, so only the latest purchase's results reach
        // analytics and onClose.
        purchaseJob?.cancel()
        // Launched in the scope's own context rather than on ioDispatcher.
        purchaseJob = scope.launch {
            premiumHelper
                .purchase(activity, offer)
                .collect { result ->
                    if (result.isSuccess()) {
                        // Only the first purchase of a successful result is reported. orderId is
                        // null when that purchase or its details are absent.
                        val purchase = result.purchases()?.firstOrNull()
                        val orderId = purchase?.purchase()?.orderId

                        premiumHelper.analytics.onPurchaseSuccess(
                            productId = offer.sku(),
                            purchase = purchase,
                            orderId = orderId,
                            type = paywallType,
                            paywallId = layoutId,
                            buttonUiMode = screenMode
                        )

                        // For START_LIKE_PRO this may open another activity instead of just
                        // closing. A failed result leaves the screen open.
                        onClose()
                    } else {
                        premiumHelper.analytics.onPurchaseFailed(
                            productId = offer.sku(),
                            responseCode = result.billingResult().responseCode,
                            debugMessage = result.billingResult().debugMessage,
                            type = paywallType,
                            paywallId = layoutId,
                            buttonUiMode = screenMode
                        )
                    }
                }
        }
    }

    /**
     * onCloseAction runs before any navigation or analytics, and the screen type then decides the
     * outcome.
     */
    fun onClose(onCloseAction: (() -> Unit)? = null) {
        onCloseAction?.invoke()
        when (args.screenType) {
            PremiumScreenType.RELAUNCH -> {
                // The relaunch coordinator is told about the close before the close event is
                // queued.
                premiumHelper.relaunchCoordinator.onRelaunchClosed()

                eventsChannel.trySend(PremiumEvent.CloseScreen)
            }

            PremiumScreenType.START_LIKE_PRO -> {
                // Onboarding is marked complete before the destination is chosen, on every
                // START_LIKE_PRO close.
                premiumHelper.onboarding.complete()
                // True only when a load kept at least one offer, the first offer is a Success, and
                // it carries product details.
                val isOfferValid = (offersList.firstOrNull() as? OfferResult.Success)?.productDetails() != null
                premiumHelper.analytics.onStartLikeProClosed(isOfferValid)

                // shouldOpenMainActivity picks the main activity class; otherwise the intro
                // activity class is used.
                val destinationActivity = if (premiumHelper.shouldOpenMainActivity()) {
                    premiumHelper.configuration.appConfig.mainActivityClass
                } else {
                    premiumHelper.configuration.appConfig.introActivityClass
                }

                // Without a target activity the screen is simply closed
                if (destinationActivity == null) {
                    eventsChannel.trySend(PremiumEvent.CloseScreen)
                    return
                }

                // The observer receives the destination class and performs the navigation itself.
                eventsChannel.trySend(PremiumEvent.OpenNewScreen(destinationActivity))
            }
        }
    }
}
