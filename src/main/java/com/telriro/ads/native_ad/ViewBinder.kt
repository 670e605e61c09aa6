package com.telriro.ads.native_ad

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A binder to inflate native ad view from a layout and bind the view to [NativeAd]
 *
 * @property context The context used to construct this instance.
 * @property layoutResId The resource ID of the native ad layout to inflate.
 * @property titleTextViewId The resource ID of the native ad's title text view.
 * @property bodyTextViewId The resource ID of the native ad's body text view.
 * @property iconImageViewId The resource ID of the native ad's icon image view.
 * @property mediaViewId The resource ID of the native ad's media view.
 * @property ratingBarId The resource ID of the native ad's rating star view.
 * @property advertiserId The resource ID of the native ad's advertiser view.
 * @property optionsContainerId The resource ID of the native ad's AdChoice container view.
 * @property callToActionButtonId The resource ID of the native ad's call to action button.
 */
class ViewBinder internal constructor(
    internal val context: Context,
    @LayoutRes internal val layoutResId: Int,
    @IdRes internal val titleTextViewId: Int,
    @IdRes internal val bodyTextViewId: Int,
    @IdRes internal val iconImageViewId: Int,
    @IdRes internal val mediaViewId: Int,
    @IdRes internal val ratingBarId: Int,
    @IdRes internal val advertiserId: Int,
    @IdRes internal val optionsContainerId: Int,
    @IdRes internal val callToActionButtonId: Int
) {
    /**
     * As a data class, equals, hashCode and copy use only context. Ids set through the setters are
     * ignored by all three, so copy() returns a builder with every id back to 0. build() creates a
     * new ViewBinder from the current values on every call.
     */
    data class Builder(private val context: Context) {
        /**
         * Every id starts at 0, which Android treats as no resource. build() does not check them,
         * so unset ids reach ViewBinder as 0.
         */
        @LayoutRes
        private var layoutResId: Int = 0

        @IdRes
        private var titleTextViewId: Int = 0

        @IdRes
        private var bodyTextViewId: Int = 0

        @IdRes
        private var iconImageViewId: Int = 0

        @IdRes
        private var mediaViewId: Int = 0

        @IdRes
        private var ratingBarId: Int = 0

        @IdRes
        private var advertiserId: Int = 0

        @IdRes
        private var optionsContainerId: Int = 0

        @IdRes
        private var callToActionButtonId: Int = 0

        /**
         * Set the resource ID of the native ad's title text view.
         */
        fun setTitleTextViewId(@IdRes titleTextViewId: Int) = apply {
            // apply returns this builder, so setters chain in any order, and a repeated call keeps
            // only the last value.
            this.titleTextViewId = titleTextViewId
        }

        /**
         * Set the resource ID of the native ad's body text view.
         */
        fun setBodyTextViewId(@IdRes bodyTextViewId: Int) = apply {
            this.bodyTextViewId = bodyTextViewId
        }

        /**
         * Set the resource ID of the native ad's icon image view.
         */
        fun setIconImageViewId(@IdRes iconImageViewId: Int) = apply {
            this.iconImageViewId = iconImageViewId
        }

        /**
         * Set the resource ID of the native ad's layout.
         */
        fun setLayoutResId(@LayoutRes resourceID: Int) = apply {
            // This is the layout to inflate. The other ids refer to views inside that layout.
            layoutResId = resourceID
        }

        /**
         * Set the resource ID of the native ad's media view.
         */
        fun setMediaViewId(@IdRes mediaViewId: Int) = apply {
            this.mediaViewId = mediaViewId
        }

        /**
         * Set the resource ID of the native ad's rating bar.
         */
        fun setRatingBarId(@IdRes ratingBarId: Int) = apply {
            this.ratingBarId = ratingBarId
        }

        /**
         * Set the resource ID of the native ad's advertiser view.
         */
        fun setAdvertiserId(@IdRes advertiserId: Int) = apply {
            this.advertiserId = advertiserId
        }

        /**
         * Set the resource ID of the native ad's AdChoice container view.
         */
        fun setOptionsContainerId(@IdRes optionsContainerId: Int) = apply {
            this.optionsContainerId = optionsContainerId
        }

        /**
         * Set the resource ID of the native ad's call to action button.
         */
        fun setCallToActionButtonId(@IdRes callToActionButtonId: Int) = apply {
            this.callToActionButtonId = callToActionButtonId
        }

        /**
         * Builds a {@link ViewBinder} from the specified parameters.
         */
        fun build() = ViewBinder(
            context,
            layoutResId,
            titleTextViewId,
            bodyTextViewId,
            iconImageViewId,
            mediaViewId,
            ratingBarId,
            advertiserId,
            optionsContainerId,
            callToActionButtonId
        )
    }
}
