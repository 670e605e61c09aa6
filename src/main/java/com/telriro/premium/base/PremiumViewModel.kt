/*
 * Base ViewModel for a premium paywall screen. It wires saved arguments, a PremiumVMDelegate that
 * loads offers and handles purchases, and PremiumOffersCoordinator, which turns offers into
 * PremiumUiState. Offers start loading at construction and are exposed through the delegate's
 * offers and events flows. When a one-time offer is available outside start-like-pro mode, a
 * countdown publishes the remaining time to timerTextFlow each second and reloads the offers when
 * it ends. Subclasses supply the layout and may override the button text and the loading.
 */
package com.telriro.premium.base

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumDelegate
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.theme.RuntimeContrastChecker
import com.telriro.premiumhelper.util.theme.getUiMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class PremiumViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
    val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        application,
        PriceFormatter(application),
        PremiumHelper.getInstance().configuration
    )
) : AndroidViewModel(application), PremiumDelegate<PremiumUiState> {
    private var countDownTimer: CountDownTimer? = null
    /**
     * Read on first access, then cached for this ViewModel's lifetime, so later reloads reuse the
     * same availability.
     */
    private val oneTimeOfferLazy = lazy { PremiumHelper.getInstance().eventsManager.isAvailableForPurchase }
    private val args = PremiumArgs.fromSavedStateHandle(savedStateHandle)
    /**
     * Computed once at construction from the screen type, before the delegate, whose paywall id
     * (getButtonTextRes) depends on it.
     */
    val isStartLikeAPro = args.screenType == PremiumScreenType.START_LIKE_PRO
    /**
     * Built during construction, so getButtonTextRes runs here and needs args and oneTimeOfferLazy
     * already set above; Kotlin initializes properties in declaration order.
     */
    private val delegate = PremiumVMDelegate<PremiumUiState>(
        scope = viewModelScope,
        args = args,
        paywallType = PaywallType.APP_DEFINED,
        layoutId = application.resources.getResourceName(getButtonTextRes()),
        screenMode = application.getUiMode()
    )
    /**
     * Null until the countdown's first tick.
     */
    private val _timerText = MutableStateFlow<String?>(null)
    val timerTextFlow: StateFlow<String?> = _timerText.asStateFlow()

    /** The paywall's layout. */
    abstract val layoutId: Int

    /**
     * Placed after delegate; were it declared earlier, loadOffers would run while delegate is
     * still null.
     */
    init {
        loadOffers()
    }

    /**
     * Start-like-pro takes precedence over the one-time offer; with neither, the regular premium
     * text is used.
     */
    open fun getButtonTextRes(): Int {
        if (isStartLikeAPro) {
            return PremiumHelper.getInstance().configuration.getStartLikeProButtonTextRes()
        }
        if (isOneTimeOfferAvailable) {
            return PremiumHelper.getInstance().configuration.getOneTimeOfferButtonTextRes()
        }
        return PremiumHelper.getInstance().configuration.getPremiumButtonTextRes()
    }

    override val offers: StateFlow<UiState<PremiumUiState>> get() {
        return delegate.offers
    }

    override val events: Flow<PremiumEvent> get() {
        return delegate.events
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the timer so its ticks and finish no longer reach a cleared model.
        countDownTimer?.cancel()
    }

    private suspend fun handleOffersLoaded() {
        if (isOneTimeOfferAvailable && !isStartLikeAPro) {
            // CountDownTimer delivers ticks through a Handler bound to the creating thread's
            // looper, so the timer is created on the main thread.
            withContext(Dispatchers.Main.immediate) {
                startCountdown()
            }
        }
    }

    val isOneTimeOfferAvailable: Boolean
        get() = oneTimeOfferLazy.value

    open fun loadOffers() {
        // The lambdas build, in order, the feature list, the UI state from the loaded offers, and
        // the after-load hook.
        delegate.loadOffers(
            { premiumOffersCoordinator.buildFeatureList(isOneTimeOfferAvailable, isStartLikeAPro) },
            { offers -> premiumOffersCoordinator.buildUiState(offers, isOneTimeOfferAvailable, isStartLikeAPro) },
            { handleOffersLoaded() }
        )
    }

    fun purchaseMainOffer(activity: Activity) {
        // Does nothing if no offers have loaded.
        val offerResult = delegate.offersList.firstOrNull() ?: return
        delegate.purchase(offerResult, activity)
    }

    fun close() {
        delegate.onClose()
    }

    fun applyContrastCheck(activity: AppCompatActivity) {
        val helper = PremiumHelper.getInstance()
        // Skipped when the helper is not initialized or the remote flag is off.
        if (!helper.isInitialized) return

        val remoteConfig = helper.configuration
        val contrastCheckEnabled = remoteConfig.get(ConfigKeys.PH_ENABLE_CONTRAST_CHECKER)
        if (!contrastCheckEnabled) return

        RuntimeContrastChecker().checkPremiumOfferColors(activity)
    }

    // Counts down to one day after the budget end time
    private fun startCountdown() {
        // A reload while a timer runs keeps the running timer instead of starting a second one.
        if (countDownTimer != null) {
            return
        }
        PremiumHelper.getInstance().eventsManager.start()
        val budgetEndTimeStamp = PremiumHelper.getInstance().preferences.budgetEndTimeStamp
        // Remaining time is budget end + 24h - now. For example, a budget that ended 2h ago gives
        // 22h. An offer already over starts no timer, whose finish would reload the offers again.
        val remaining = budgetEndTimeStamp + ONE_DAY_MILLIS - System.currentTimeMillis()
        if (remaining <= 0) return
        countDownTimer = OffersCountdown(remaining, this)
        countDownTimer?.start()
    }

    class OffersCountdown(
        millisInFuture: Long,
        private val model: PremiumViewModel,
    ) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Formats as hours:minutes:seconds; for example, 3,723,000 ms gives 01:02:03.
            model._timerText.value = String.format(
                Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24,
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
            )
        }

        override fun onFinish() {
            // Cleared before the reload so that startCountdown's guard lets a new timer be
            // considered.
            model.countDownTimer = null
            model.loadOffers()
        }
    }

    companion object {
        /**
         * 24 hours in milliseconds, 86,400,000.
         */
        private const val ONE_DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
