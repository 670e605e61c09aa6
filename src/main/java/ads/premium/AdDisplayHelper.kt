/*
 * Shows the interstitial ad from the PremiumHelper singleton's ad manager on the given activity,
 * with a fresh AdRequestCallback each call.
 */
package ads.premium

import android.app.Activity

import com.telriro.ads.AdRequestCallback
import com.telriro.premiumhelper.PremiumHelper

object AdDisplayHelper {
    fun showAd(activity: Activity) {
        PremiumHelper.getInstance()
            .adManager
            .interstitialAd.show(
                activity,
                AdRequestCallback()
            )
    }
}
