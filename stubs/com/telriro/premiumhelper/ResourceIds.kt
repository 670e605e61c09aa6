// Part of the SDK stand-in (see PremiumHelper.kt): the SDK's resource ids under the names its
// paywall code gives them.
package com.telriro.premiumhelper

object PhResourceIds {
    const val premium_subscription_info = R.string.premium_subscription_info
    const val premium_terms_and_conditions = R.string.premium_terms_and_conditions
    const val ph_limited_time_offer = R.string.ph_limited_time_offer
    const val ph_start_like_pro = R.string.ph_start_like_pro
    const val ph_unlock_all_features = R.string.ph_unlock_all_features
    const val ph_one_time_offer_name = R.string.ph_one_time_offer_name
}

object ViewIds {
    const val btnClose = R.id.btnClose
    const val btnCta = R.id.btnCta
    const val progress = R.id.progress
    const val tvPriceCurrent = R.id.tvPriceCurrent
    const val tvPriceOld = R.id.tvPriceOld
    const val tvSubTitle = R.id.tvSubTitle
    const val tvTerms = R.id.tvTerms
    const val imvCrown = R.id.imvCrown
    const val tvTitle = R.id.tvTitle
    const val tvOfferInfo = R.id.tvOfferInfo
    const val button_send = R.id.button_send
}

object PremiumStyles {
    const val PhPremiumOfferingTheme = R.style.PhPremiumOfferingTheme
}

object PremiumDimens {
    const val ph_premium_close_btn_margin_top = R.dimen.ph_premium_close_btn_margin_top
}

object PhColorRes {
    const val ph_cta_color = R.color.ph_cta_color
}
