/*
 * Recolors the contact-support send button and the premium screen's views from a PHTheme, and
 * loads the stored PHTheme for the current light or dark configuration. A caller gets a theme from
 * getCurrentTheme and passes it to applySendButtonTheme or applyPremiumTheme. Every color string
 * goes through Color.parseColor, which throws IllegalArgumentException on a string it cannot
 * parse.
 */
package com.telriro.premiumhelper.util.theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.google.gson.Gson
import com.telriro.premium.base.PremiumActivity
import com.telriro.premiumhelper.ViewIds
import com.telriro.premiumhelper.support.ContactSupportActivity

class ThemeHelper(
    private val context: Context,
) {
    /**
     * Private preferences file that loadTheme reads the per-mode theme JSON from.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE)
    private val gson: Gson = Gson()

    /**
     * Each of the two colors is applied only when it is set, and nothing happens if the activity
     * has no view with id button_send.
     */
    fun applySendButtonTheme(activity: ContactSupportActivity, phTheme: PHTheme) {
        val sendButton = activity.findViewById<Button>(ViewIds.button_send)
        sendButton?.let {
            // A background tint recolors the button's existing background drawable rather than
            // replacing it with a flat color.
            phTheme.getSupportSendBtnBgColor()?.let { bg ->
                ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(Color.parseColor(bg)))
            }
            phTheme.getSupportSendBtnTextColor()?.let { text ->
                it.setTextColor(Color.parseColor(text))
            }
        }
    }

    /**
     * Colors are applied in a fixed order: background, then icon tint across the whole tree, then
     * the title, subtitle, price and progress colors. Text colors that must differ from the icon
     * color come after the recursive tint.
     */
    fun applyPremiumTheme(activity: PremiumActivity<*>, phTheme: PHTheme) {
        // CTA
        val cta = activity.findViewById<TextView?>(ViewIds.btnCta)
        cta?.let {
            it.setTextColor(Color.parseColor(phTheme.getPremiumCtaTextColor()))
            val tint = ColorStateList.valueOf(Color.parseColor(phTheme.getPremiumCtaBackgroundColor()))
            ViewCompat.setBackgroundTintList(it, tint)
        }

        // Background
        val rootLayout = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The root is the first child of the content frame, so the activity must already have set
        // its content view.
        rootLayout.setBackgroundColor(Color.parseColor(phTheme.getPremiumBackgroundColor()))

        // The !! throws NullPointerException when premiumIconsColor is unset, even though the
        // other colors are nullable.
        val tintColor = Color.parseColor(phTheme.getPremiumIconsColor()!!)
        val imvCrown = activity.findViewById<ImageView?>(ViewIds.imvCrown)
        imvCrown?.setColorFilter(tintColor)

        // Every ImageView and AppCompatTextView under the root takes the icon color here. The
        // title, subtitle and price calls below then override it for those views.
        applyTintRecursively(rootLayout, tintColor)

        // Title / SubTitle
        val tvTitle = activity.findViewById<TextView?>(ViewIds.tvTitle)
        tvTitle?.setTextColor(Color.parseColor(phTheme.getPremiumPrimaryTextColor()))

        activity.findViewById<TextView?>(ViewIds.tvTitle)?.let {
            it.setTextColor(Color.parseColor(phTheme.getPremiumPrimaryTextColor()))
        }
        activity.findViewById<TextView?>(ViewIds.tvSubTitle)
            ?.setTextColor(Color.parseColor(phTheme.getPremiumSecondaryTextColor()))

        // Prices
        listOf(
            activity.findViewById<TextView?>(ViewIds.tvPriceOld),
            activity.findViewById<TextView?>(ViewIds.tvPriceCurrent)
        ).forEach { priceView ->
            priceView?.setTextColor(Color.parseColor(phTheme.getPremiumSecondaryTextColor()))
        }

        // Progress
        activity.findViewById<ProgressBar>(ViewIds.progress).indeterminateDrawable?.let {
            DrawableCompat.setTint(
                DrawableCompat.wrap(it),
                Color.parseColor(phTheme.getPremiumSecondaryTextColor())
            )
        }
    }

    /**
     * Depth-first walk over the tree. Views that are neither a ViewGroup, an ImageView nor an
     * AppCompatTextView are left unchanged.
     */
    private fun applyTintRecursively(view: View, tintColor: Int) {
        when (view) {
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    applyTintRecursively(view.getChildAt(i), tintColor)
                }
            }

            is ImageView -> {
                view.setColorFilter(tintColor)
            }

            is AppCompatTextView -> {
                view.setTextColor(tintColor)
                tintCompoundDrawables(view, tintColor)
            }
        }
    }


    /**
     * Tints all four compound drawables (start, top, end, bottom) and skips empty slots.
     */
    private fun tintCompoundDrawables(textView: TextView, tintColor: Int) {
        val drawables = textView.compoundDrawables
        for (d in drawables) {
            d?.let {
                // Mutating first gives this drawable its own state, so the tint does not spread to
                // other views sharing the same drawable resource.
                it.mutate()
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrapped, tintColor)
            }
        }
    }

    // Theme Persistence
    fun getCurrentTheme(): PHTheme? {
        // Only UI_MODE_NIGHT_YES counts as dark. Both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // load the light theme.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDark = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        return loadTheme(isDark)
    }

    private fun loadTheme(isDarkMode: Boolean): PHTheme? {
        val key = if (isDarkMode) "dark_theme" else "light_theme"
        // A missing key gives null, so there is no theme. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        val json = preferences.getString(key, null)
        return json?.let { gson.fromJson(it, PHTheme::class.java) }
    }
}
