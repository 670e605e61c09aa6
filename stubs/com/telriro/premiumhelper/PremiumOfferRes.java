// Part of the SDK stand-in (see PremiumHelper.kt): the paywall theme's attributes. A Java class,
// since RuntimeContrastChecker reads its fields as static ints.
package com.telriro.premiumhelper;

public final class PremiumOfferRes {
    public static final int premium_offering_style = R.attr.premium_offering_style;
    public static final int premium_offer_text_price_size = R.attr.premium_offer_text_price_size;
    public static final int premium_offer_countdown_text_color = R.attr.premium_offer_countdown_text_color;
    public static final int premium_offer_cta_button_color = R.attr.premium_offer_cta_button_color;
    public static final int premium_offer_cta_button_text_color = R.attr.premium_offer_cta_button_text_color;
    public static final int premium_offer_close_button_color = R.attr.premium_offer_close_button_color;
    public static final int premium_offer_close_button_opacity = R.attr.premium_offer_close_button_opacity;
    public static final int premium_offer_background_color = R.attr.premium_offer_background_color;
    public static final int premium_offer_header_logo_color = R.attr.premium_offer_header_logo_color;
    public static final int premium_offer_primary_text_color = R.attr.premium_offer_primary_text_color;
    public static final int premium_offer_secondary_text_color = R.attr.premium_offer_secondary_text_color;
    public static final int premium_offer_secondary_text_opacity = R.attr.premium_offer_secondary_text_opacity;
    public static final int premium_offer_feature_icon_color = R.attr.premium_offer_feature_icon_color;
}
