/*
 * Builds a paywall screen whose layout id comes from the view model and whose widgets are all
 * optional lookups. onCreate sets the theme, inflates the layout, creates the UI delegate and then
 * styles each widget once. Most of the styling chooses between a one-time-offer variant and a
 * regular variant using the same test: isOneTimeOfferAvailable && !isStartLikeAPro. After setup,
 * price, CTA and terms text arrive through render, while onLoading and onError show or hide the
 * progress view. A lifecycle-bound collector writes countdown text into the subtitle, and both
 * window insets and immersive mode depend on the fullscreen-paywall config flag.
 */
package com.telriro.premium.base

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.color.MaterialColors
import com.telriro.blytics.BlyticsEvents
import com.telriro.premium.delegate.PremiumUiDelegate
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PhResourceIds
import com.telriro.premiumhelper.PremiumDimens
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.PremiumOfferRes
import com.telriro.premiumhelper.PremiumStyles
import com.telriro.premiumhelper.ViewIds
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.WindowUtils
import com.telriro.premiumhelper.util.theme.ThemeHelper
import kotlinx.coroutines.launch
import paywall.PaywallScreen

/**
 * Abstract base class for premium paywall screens.
 *
 * The layout is taken from the view model; all dynamic UI elements are looked up
 * by their [ViewIds] and are optional.
 */
abstract class PremiumActivity<VM : PremiumViewModel> :
    AppCompatActivity(),
    PremiumUiDelegate.Renderer<PremiumUiState>,
    RelaunchCoordinator.StateOwner,
    PaywallScreen {

    /**
     * Read by setContentView in onCreate, so a subclass must be able to supply it by then.
     */
    abstract val viewModel: VM

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var uiDelegate: PremiumUiDelegate<PremiumUiState>
        private set

    // ── Cached view references ────────────────────────────────────────────────

    private val closeButton: View? by lazy { findViewById<View>(ViewIds.btnClose) }
    /**
     * Each lazy lookup runs on first access and caches its result, a null included, so none may be
     * read before setContentView.
     */
    private val ctaButton: TextView? by lazy { findViewById<TextView>(ViewIds.btnCta) }
    private val progressView: View? by lazy { findViewById<View>(ViewIds.progress) }
    private val priceCurrentView: TextView? by lazy { findViewById<TextView>(ViewIds.tvPriceCurrent) }
    private val priceOldView: TextView? by lazy { findViewById<TextView>(ViewIds.tvPriceOld) }
    private val subTitleView: TextView? by lazy { findViewById<TextView>(ViewIds.tvSubTitle) }
    private val termsView: TextView? by lazy { findViewById<TextView>(ViewIds.tvTerms) }

    // ── Text builders ─────────────────────────────────────────────────────────

    fun buildTermsText(data: PremiumUiState): CharSequence {
        // In the one-time-offer case the subscription info is dropped, leaving only the terms
        // links.
        val subscriptionInfo = if (data.isOneTimeOfferAvailable && !data.isStartLikeAPro) {
            ""
        } else {
            getString(PhResourceIds.premium_subscription_info)
        }
        // The terms and privacy URLs are formatted into the HTML string, and the resulting links
        // become clickable through setupTermsLinks.
        val termsInfo = HtmlCompat.fromHtml(
            getString(
                PhResourceIds.premium_terms_and_conditions,
                data.termsUrl,
                data.privacyUrl
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // The terms links are always included; the subscription info that follows may be empty.
        // The space is added only when there is info after it.
        return TextUtils.concat(
            termsInfo,
            if (subscriptionInfo.isNotEmpty()) " " else "",
            subscriptionInfo
        )
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before inflation, so the inflated views pick
        // it up.
        applyOfferingTheme()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(viewModel.layoutId)

        // This activity is passed as both the context and the Renderer whose render, onLoading and
        // onError it implements.
        uiDelegate = PremiumUiDelegate(this, viewModel, this)

        closeButton?.setOnClickListener { viewModel.close() }
        // These helpers read the view-model flags once, at creation; later flag changes do not
        // restyle the views.
        updateCrownVisibility()
        updateTitle()
        updateSubtitle()
        updateCurrentPriceStyle()
        updateOldPriceStyle()
        updateOfferInfo()
        setupCtaButton()
        setupTermsLinks()
        applyWindowInsets()

        // Runs after the widgets are styled; when getCurrentTheme returns null, no premium theme
        // is applied.
        val themeHelper = ThemeHelper(this)
        val premiumTheme = themeHelper.getCurrentTheme()
        premiumTheme?.let { themeHelper.applyPremiumTheme(this, it) }

        // Started after updateSubtitle, so countdown text keeps the large bold style set there.
        observeTimer()
        viewModel.applyContrastCheck(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode is requested only while the window has focus and the paywall is
        // fullscreen; losing focus passes false.
        WindowUtils.setImmersiveMode(this, hasFocus && isFullscreenPaywall())
    }

    /**
     * Applies the `premium_offering_style` attribute of [PremiumStyles.PhPremiumOfferingTheme]
     * if it is set, otherwise that theme itself.
     */
    private fun applyOfferingTheme() {
        val baseTheme = PremiumStyles.PhPremiumOfferingTheme
        val typedArray = obtainStyledAttributes(
            baseTheme,
            intArrayOf(PremiumOfferRes.premium_offering_style)
        )
        // The -1 default and takeIf turn an unset or zero resource id into null, so the base theme
        // is used instead.
        val offeringStyle = typedArray.getResourceId(0, -1).takeIf { it > 0 }
        setTheme(offeringStyle ?: baseTheme)
        typedArray.recycle()
    }

    private fun applyWindowInsets() {
        // The root is the first child of the content frame; if it is null, the function returns
        // without installing a listener.
        val root: View? = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        ViewCompat.setOnApplyWindowInsetsListener(root ?: return) { view, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.systemBars()
            )
            // The top margin is the top inset plus the dimension, e.g. a 80px cutout inset plus a
            // 16px dimension gives 96px.
            closeButton?.let { button: View ->
                button.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin =
                        insets.top + resources.getDimensionPixelSize(PremiumDimens.ph_premium_close_btn_margin_top)
                }
            }
            // With insets.bottom 48 and a 16px dimension, the terms margin is 64px normally and
            // 16px on a fullscreen paywall.
            val bottomInset = if (isFullscreenPaywall()) 0 else insets.bottom
            termsView?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin =
                    bottomInset + resources.getDimensionPixelSize(PremiumDimens.ph_premium_close_btn_margin_top)
            }
            // Consuming the insets keeps them from being dispatched further down the view tree.
            WindowInsetsCompat.CONSUMED
        }
    }

    // ── UI update helpers ─────────────────────────────────────────────────────

    /**
     * Hides the crown icon while the one-time offer is shown.
     */
    private fun updateCrownVisibility() {
        findViewById<ImageView>(ViewIds.imvCrown)?.apply {
            // The crown is hidden only in the one-time-offer case.
            visibility = if (!viewModel.isStartLikeAPro && viewModel.isOneTimeOfferAvailable) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Sets the title depending on whether the one-time offer is shown.
     */
    private fun updateTitle() {
        findViewById<TextView>(ViewIds.tvTitle)?.apply {
            if (viewModel.isOneTimeOfferAvailable && !viewModel.isStartLikeAPro) {
                setText(PhResourceIds.ph_limited_time_offer)
            } else {
                setText(PhResourceIds.ph_start_like_pro)
            }
        }
    }

    /**
     * Enables strikethrough on the old-price view and styles the label based on
     * whether a one-time offer is available.
     */
    private fun updateOldPriceStyle() {
        val view = priceOldView ?: return
        // OR-ing the flag adds strikethrough while keeping any paint flags already set.
        view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if (viewModel.isOneTimeOfferAvailable && !viewModel.isStartLikeAPro) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            val typedArray = obtainStyledAttributes(
                PremiumStyles.PhPremiumOfferingTheme,
                intArrayOf(PremiumOfferRes.premium_offer_text_price_size)
            )
            // getDimension returns pixels already scaled, e.g. 14sp at density 3 gives 42px. The
            // 12f fallback is also applied as raw pixels, not sp.
            val size = typedArray.getDimension(0, -1f).let { if (it > 0) it else 12f }
            typedArray.recycle()
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * Styles the label based on whether a one-time offer is available.
     */
    private fun updateCurrentPriceStyle() {
        val view = priceCurrentView ?: return
        if (viewModel.isOneTimeOfferAvailable && !viewModel.isStartLikeAPro) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        } else {
            val typedArray = obtainStyledAttributes(
                PremiumStyles.PhPremiumOfferingTheme,
                intArrayOf(PremiumOfferRes.premium_offer_text_price_size)
            )
            // Same size lookup and pixel fallback as the old-price view.
            val size = typedArray.getDimension(0, -1f).let { if (it > 0) it else 12f }
            typedArray.recycle()
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    /**
     * Shows the subtitle as a large countdown while the one-time offer is shown,
     * otherwise as the regular feature line.
     */
    private fun updateSubtitle() {
        val view = subTitleView ?: return
        // The text is not set in this branch; it comes from timerTextFlow. The color falls back to
        // black if the attribute does not resolve.
        if (viewModel.isOneTimeOfferAvailable && !viewModel.isStartLikeAPro) {
            view.setTextColor(
                MaterialColors.getColor(
                    this,
                    PremiumOfferRes.premium_offer_countdown_text_color,
                    Color.BLACK
                )
            )
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f)
            // Applies the style to the view's current typeface rather than replacing the font
            // family.
            view.setTypeface(view.typeface, Typeface.BOLD)
        } else {
            view.setText(PhResourceIds.ph_unlock_all_features)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            view.setTypeface(view.typeface, Typeface.NORMAL)
        }
    }

    /**
     * Shows the offer info label only while the one-time offer is shown.
     */
    private fun updateOfferInfo() {
        findViewById<TextView>(ViewIds.tvOfferInfo)?.apply {
            if (viewModel.isOneTimeOfferAvailable && !viewModel.isStartLikeAPro) {
                // Only this branch sets text; the regular branch just hides the label.
                text = getString(PhResourceIds.ph_one_time_offer_name)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Starts the main offer purchase when the CTA button is clicked.
     */
    private fun setupCtaButton() {
        ctaButton?.setOnClickListener {
            // The activity itself is passed to the purchase call.
            viewModel.purchaseMainOffer(this)
        }
    }

    /**
     * Sets a [LinkMovementMethod] on the terms TextView so that link clicks work.
     */
    private fun setupTermsLinks() {
        termsView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reads the configuration on every call; both the insets listener and focus changes depend on
     * it.
     */
    fun isFullscreenPaywall(): Boolean =
        PremiumHelper.getInstance().configuration.get(ConfigKeys.PH_IS_PAYWALL_FULLSCREEN)

    // ── PremiumUiDelegate.Renderer ────────────────────────────────────────────

    override fun render(data: PremiumUiState) {
        priceCurrentView?.text = data.priceText
        priceOldView?.text = data.oldPriceText
        // ctaButtonText is a string resource id that is resolved here.
        ctaButton?.text = getString(data.ctaButtonText)
        termsView?.text = buildTermsText(data)
        // Progress is hidden once data is shown, and the analytics event is sent on every render
        // call.
        progressView?.visibility = View.GONE
        BlyticsEvents.onPremiumScreenRendered(PremiumHelper.getInstance().analytics)
    }

    override fun onLoading() {
        progressView?.visibility = View.VISIBLE
    }

    override fun onError(error: Exception) {
        // Only hides progress; any text from an earlier render stays as it was.
        progressView?.visibility = View.GONE
    }

    // ── Timer ─────────────────────────────────────────────────────────────────

    private fun observeTimer() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarts from the
            // flow when it is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.timerTextFlow.collect { text ->
                    text ?: return@collect
                    // Null emissions are skipped, so the last countdown text stays visible.
                    subTitleView?.text = text
                }
            }
        }
    }
}
