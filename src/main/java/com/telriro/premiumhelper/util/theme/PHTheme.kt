/*
 * Holds optional color strings for the splash, premium-offer and support send-button screens.
 * ThemeHelper reads each one through a getter and parses it with Color.parseColor. getCurrentTheme
 * builds instances with Gson from stored JSON, and any field missing from the JSON stays null.
 */
package com.telriro.premiumhelper.util.theme

data class PHTheme(
    @JvmField
    var splashBackgroundColor: String? = null,

    @JvmField
    var splashTitleColor: String? = null,

    @JvmField
    var premiumBackgroundColor: String? = null,

    @JvmField
    var premiumIconsColor: String? = null,

    @JvmField
    var premiumCtaBackgroundColor: String? = null,

    @JvmField
    var premiumCtaTextColor: String? = null,

    @JvmField
    var premiumPrimaryTextColor: String? = null,

    @JvmField
    var premiumSecondaryTextColor: String? = null,

    @JvmField
    var supportSendBtnBgColor: String? = null,

    @JvmField
    var supportSendBtnTextColor: String? = null,
) {
    fun getPremiumBackgroundColor(): String? = premiumBackgroundColor
    fun getPremiumCtaBackgroundColor(): String? = premiumCtaBackgroundColor
    fun getPremiumCtaTextColor(): String? = premiumCtaTextColor
    fun getPremiumIconsColor(): String? = premiumIconsColor
    fun getPremiumPrimaryTextColor(): String? = premiumPrimaryTextColor
    fun getPremiumSecondaryTextColor(): String? = premiumSecondaryTextColor
    fun getSupportSendBtnBgColor(): String? = supportSendBtnBgColor
    fun getSupportSendBtnTextColor(): String? = supportSendBtnTextColor
}
