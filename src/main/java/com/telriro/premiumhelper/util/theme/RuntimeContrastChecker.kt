package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telriro.premiumhelper.PhColorRes
import com.telriro.premiumhelper.PremiumOfferRes
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Runtime helper to check color and opacity contrast of theme attributes.
 *
 * This is not a lint; it runs in the process and throws if a
 * combination fails the required minimum contrast ratio chosen by content type.
 */
internal class RuntimeContrastChecker {

    /**
     * Each value maps to a minimum ratio in assertContrast: 4.5 for NORMAL_TEXT and 3.0 for the
     * other two.
     */
    enum class ContrastContentType { NORMAL_TEXT, LARGE_TEXT, NON_TEXT_UI }

    /**
     * Checks the contrast between two theme attributes.
     *
     * Required values are determined from [ContrastContentType]:
     * - [ContrastContentType.NORMAL_TEXT]: min 4.5:1
     * - [ContrastContentType.LARGE_TEXT]: min 3:1
     * - [ContrastContentType.NON_TEXT_UI]: min 3:1
     *
     * @param context Context for accessing the resolved theme
     * @param contentColorAttr Attr for the foreground content color (e.g., icon or text color)
     * @param backgroundColorAttr Attr for the background color behind the content
     * @param contentAlphaAttr Optional attr that contains the content opacity
     *                         (a float, a fraction or an integer)
     * @param contentType Type of content to determine the required minimum contrast ratio
     * @throws IllegalStateException if contrast ratio is below the required minimum
     */
    fun assertContrast(
        context: Context,
        @AttrRes contentColorAttr: Int,
        @AttrRes backgroundColorAttr: Int,
        @AttrRes contentAlphaAttr: Int? = null,
        contentType: ContrastContentType = ContrastContentType.NORMAL_TEXT
    ) {
        val requiredRatio = when (contentType) {
            ContrastContentType.NORMAL_TEXT -> 4.5
            ContrastContentType.LARGE_TEXT -> 3.0
            ContrastContentType.NON_TEXT_UI -> 3.0
        }
        // Both colors keep their alpha byte here, but toRgbComponents later drops it. Only
        // contentAlpha affects blending.
        val contentColor = resolveColor(context, contentColorAttr)
        val backgroundColor = resolveColor(context, backgroundColorAttr)
        // Without an opacity attribute the content is treated as fully opaque, so no blending
        // happens.
        val contentAlpha = contentAlphaAttr?.let { resolveOpacity(context, it) } ?: 1f

        val ctaCustom =
             PremiumOfferRes.premium_offer_cta_button_color

        // An unset CTA button color falls back to the library's default CTA color
        val effectiveBackgroundColor = if (backgroundColor == 0 && backgroundColorAttr == ctaCustom)
            ContextCompat.getColor(context, PhColorRes.ph_cta_color) else backgroundColor

        // The background passed on is the substituted CTA color when that fallback applied, and
        // the raw resolved color otherwise.
        val contrast = contrastRatio(contentColor, effectiveBackgroundColor, contentAlpha)
        // The ratio runs from 1.0 (identical colors) to 21.0 (black on white). Equality with
        // requiredRatio passes.
        if (contrast < requiredRatio) {
            throw IllegalStateException(
                "Contrast ratio $contrast too low between the content: " +
                        "${resourceNameOf(contentColorAttr)} and the background: " +
                        resourceNameOf(backgroundColorAttr) +
                        ". Content alpha: $contentAlpha"
            )
        }
    }

    /**
     * Checks run in this order and the first failing pair throws, so later pairs are not checked
     * after a failure.
     */
    fun checkPremiumOfferColors(context: AppCompatActivity) {
        assertContrast(
            context,
            PremiumOfferRes.premium_offer_cta_button_text_color,
            PremiumOfferRes.premium_offer_cta_button_color,
            contentType = ContrastContentType.NORMAL_TEXT
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_close_button_color,
            PremiumOfferRes.premium_offer_background_color,
            PremiumOfferRes.premium_offer_close_button_opacity,
            ContrastContentType.NON_TEXT_UI
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_header_logo_color,
            PremiumOfferRes.premium_offer_background_color,
            contentType = ContrastContentType.NON_TEXT_UI
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_primary_text_color,
            PremiumOfferRes.premium_offer_background_color,
            contentType = ContrastContentType.LARGE_TEXT
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_secondary_text_color,
            PremiumOfferRes.premium_offer_background_color,
            PremiumOfferRes.premium_offer_secondary_text_opacity,
            ContrastContentType.NORMAL_TEXT
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_feature_icon_color,
            PremiumOfferRes.premium_offer_background_color,
            contentType = ContrastContentType.NON_TEXT_UI
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_primary_text_color,
            PremiumOfferRes.premium_offer_background_color,
            contentType = ContrastContentType.NORMAL_TEXT
        )

        assertContrast(
            context,
            PremiumOfferRes.premium_offer_countdown_text_color,
            PremiumOfferRes.premium_offer_background_color,
            PremiumOfferRes.premium_offer_secondary_text_opacity,
            ContrastContentType.LARGE_TEXT
        )
    }

    /**
     * Resolves a color from a theme attribute.
     */
    private fun resolveColor(context: Context, @AttrRes attrResId: Int): Int {
        val tv = TypedValue()
        // resolveRefs is true, so attributes that reference other attributes are followed to the
        // final value.
        if (!context.theme.resolveAttribute(attrResId, tv, true)) {
            throw IllegalArgumentException("Attribute not found in theme: ${resourceNameOf(attrResId)}")
        }
        // A nonzero resourceId means the attribute points at a color resource, which is loaded
        // from resources. Otherwise the attribute holds a literal color and data is the ARGB int.
        return if (tv.resourceId != 0) {
            context.resources.getColor(tv.resourceId)
        } else {
            tv.data
        }
    }

    /**
     * Resolves an opacity/alpha from a theme attribute that can be:
     * - A fraction (TYPE_FRACTION)
     * - A float (TYPE_FLOAT)
     * - An integer (TYPE_INT_DEC/TYPE_INT_HEX), used as is
     */
    private fun resolveOpacity(context: Context, @AttrRes attrResId: Int): Float {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attrResId, tv, true)) {
            throw IllegalArgumentException("Attribute not found in theme: ${resourceNameOf(attrResId)}")
        }
        return when (tv.type) {
            TypedValue.TYPE_FLOAT -> tv.float
            // With base and pbase both 1, a fraction like 50% resolves to 0.5.
            TypedValue.TYPE_FRACTION -> tv.getFraction(1f, 1f)
            // Integer values become the alpha unchanged, e.g. 1 gives 1.0.
            TypedValue.TYPE_INT_DEC, TypedValue.TYPE_INT_HEX -> tv.data.toFloat()
            TypedValue.TYPE_DIMENSION -> {
                throw IllegalArgumentException("Attribute is dimension; expected fraction or float.")
            }
            else -> throw IllegalArgumentException("Unsupported type for opacity: ${tv.type}")
        }
    }

    /**
     * Computes the contrast ratio between two colors.
     *
     * @param contentColor Foreground content color (ARGB int)
     * @param backgroundColor Background color (ARGB int)
     * @param contentAlpha Opacity applied to the content color
     * @return Contrast ratio
     */
    private fun contrastRatio(contentColor: Int, backgroundColor: Int, contentAlpha: Float): Double {
        val (bgR, bgG, bgB) = backgroundColor.toRgbComponents()
        val (fgR, fgG, fgB) = contentColor.toRgbComponents()

        val alpha = contentAlpha.toDouble()
        // Blends the content over the background per channel. For example, white at alpha 0.5 over
        // black gives 0.5 in each channel.
        val finalR = fgR * alpha + bgR * (1 - alpha)
        val finalG = fgG * alpha + bgG * (1 - alpha)
        val finalB = fgB * alpha + bgB * (1 - alpha)

        val l1 = luminance(finalR, finalG, finalB)
        // The background luminance is compared against the blended content, not the raw content
        // color.
        val l2 = luminance(bgR, bgG, bgB)
        // Example: white on black gives (1.0 + 0.05) / (0.0 + 0.05) = 21.0. Half-transparent white
        // on black gives a luminance of about 0.214, so (0.264) / (0.05) ≈ 5.28.
        return (max(l1, l2) + 0.05) / (min(l1, l2) + 0.05)
    }

    private fun Int.toRgbComponents(): Triple<Double, Double, Double> {
        // Bits 24–31 (the alpha byte) are never read, so every color is treated as opaque.
        val r = ((this shr 16) and 0xFF) / 255.0
        val g = ((this shr 8) and 0xFF) / 255.0
        val b = (this and 0xFF) / 255.0
        return Triple(r, g, b)
    }

    private fun luminance(r: Double, g: Double, b: Double): Double {
        fun linearize(value: Double): Double =
            if (value <= 0.03928) value / 12.92 else ((value + 0.055) / 1.055).pow(2.4)
        val rr = linearize(r)
        val gg = linearize(g)
        val bb = linearize(b)
        // Rec. 709 channel weights, so green dominates. Pure green scores 0.7152 and pure blue
        // 0.0722.
        return 0.2126 * rr + 0.7152 * gg + 0.0722 * bb
    }

    /** Returns a resource name like "premium_offer_cta_button_color" for the given id. */
    private fun resourceNameOf(attrResId: Int): String? {
        // Searches the public static fields of PremiumOfferRes by value and returns the first
        // match. It returns null when no field matches, and the message then prints "null".
        for (field in PremiumOfferRes::class.java.fields) {
            if (field.getInt(null) == attrResId) return field.name
        }
        return null
    }
}
