/*
 * Turns loaded offers and two mode flags into what the premium screen shows: the CTA text
 * resource, the price strings and the feature texts. The mode that matters is "one-time offer
 * available and not start-like-pro". In that mode the screen gets a special-price CTA, the first
 * offer's raw price, and the second offer's price as the old price. Otherwise the CTA follows the
 * main offer's free trial and the price is formatted long. Terms and privacy links and feature
 * texts are read from configuration, and no state is kept between calls.
 */
package com.telriro.premium.base

import android.content.Context
import androidx.annotation.StringRes
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.billing.OfferResult
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.SubscriptionUtils

class PremiumOffersCoordinator(
    private val context: Context,
    private val priceFormatter: PriceFormatter,
    private val configuration: Configuration,
) {
    fun buildUiState(
        offers: List<OfferResult>,
        isOneTimeOfferAvailable: Boolean,
        isStartLikePro: Boolean,
    ): PremiumUiState {
        // The first offer is the main one; an empty list throws instead of producing a state.
        val mainOffer = offers.firstOrNull()
            ?: throw RuntimeException("Main Offer details not found")

        val ctaTextRes = when {
            isOneTimeOfferAvailable && !isStartLikePro -> R.string.ph_get_special_price

            else -> getCtaTextRes(mainOffer)
        }

        // In one-time offer mode the raw one-time price is used: a OneTime offer's price or a
        // product's one-time purchase price. It is null for None or for a product without one-time
        // purchase details.
        val priceText = if (isOneTimeOfferAvailable && !isStartLikePro) {
            (mainOffer as? OfferResult.OneTime)?.price
                ?: (mainOffer as? OfferResult.Product)?.productDetails?.oneTimePurchaseOfferDetails?.formattedPrice
        } else {
            priceFormatter.formatPrice(
                offer = mainOffer,
                format = PriceFormatter.PriceFormat.LONG
            )
        }

        // The second offer supplies the crossed-out price, only in one-time offer mode; with fewer
        // than two offers or outside that mode it is null. For example, offers [discounted,
        // regular] give priceText from discounted and oldPriceText from regular.
        val priceOldText = offers.getOrNull(1)
            ?.takeIf { isOneTimeOfferAvailable && !isStartLikePro }
            ?.let {
                (it as? OfferResult.OneTime)?.price ?: (it as? OfferResult.Product)?.productDetails
                    ?.oneTimePurchaseOfferDetails?.formattedPrice
            }

        return PremiumUiState(
            isOneTimeOfferAvailable = isOneTimeOfferAvailable,
            isStartLikeAPro = isStartLikePro,
            ctaButtonText = ctaTextRes,
            priceText = priceText,
            oldPriceText = priceOldText,
            termsUrl = configuration.get(ConfigKeys.PH_TERMS_URL),
            privacyUrl = configuration.get(ConfigKeys.PH_PRIVACY_URL)
        )
    }

    fun buildFeatureList(
        isOneTimeOfferAvailable: Boolean,
        isStartLikeAPro: Boolean,
    ): List<String> {
        // Yields the OTO_FEATURE and OTO_FEATURE_SECOND values in one-time offer mode, and only
        // the START_LIKE_PRO_FEATURES value otherwise; listOfNotNull drops the null second key.
        return listOfNotNull(
            if (isOneTimeOfferAvailable && !isStartLikeAPro) ConfigKeys.OTO_FEATURE else ConfigKeys.START_LIKE_PRO_FEATURES,
            if (isOneTimeOfferAvailable && !isStartLikeAPro) ConfigKeys.OTO_FEATURE_SECOND else null
        ).map { configuration.get(it) }
    }

    @StringRes
    private fun getCtaTextRes(offer: OfferResult): Int {
        // Offers without product details, other than one-time ones, get the generic trial CTA
        if ((offer as? OfferResult.Product)?.productDetails == null && offer !is OfferResult.OneTime) {
            return R.string.ph_start_trial_cta
        }

        // None never reaches this when, since the check above already returned for it; its branch
        // only keeps the when exhaustive.
        val freeTrialPeriod = when (offer) {
            is OfferResult.OneTime -> SubscriptionUtils.getFreeTrialPeriod(offer.sku)
            is OfferResult.None -> SubscriptionUtils.FreeTrialPeriod.NONE
            is OfferResult.Product -> SubscriptionUtils.getFreeTrialPeriod(offer.productDetails.productId)
        }

        // No free trial: premium CTA
        if (freeTrialPeriod == SubscriptionUtils.FreeTrialPeriod.NONE) {
            return R.string.ph_start_premium_cta
        }

        // A non-blank custom trial string wins over the configured trial-length texts below.
        val customCta = context.getString(R.string.start_like_pro_text_trial)
        if (customCta.isNotBlank()) {
            return R.string.start_like_pro_text_trial
        }

        // Show the trial length on the CTA if enabled
        if (configuration.get(ConfigKeys.PH_SHOW_TRIAL_ON_CTA)) {
            return when (freeTrialPeriod) {
                SubscriptionUtils.FreeTrialPeriod.NONE            -> R.string.ph_start_premium_cta
                SubscriptionUtils.FreeTrialPeriod.THREE_DAYS      -> R.string.ph_start_3_day_trial_cta
                SubscriptionUtils.FreeTrialPeriod.SEVEN_DAYS      -> R.string.ph_start_7_day_trial_cta
                SubscriptionUtils.FreeTrialPeriod.THIRTY_DAYS     -> R.string.ph_start_30_day_trial_cta
            }
        }

        // General fallback
        return R.string.ph_start_trial_cta
    }
}
