// Part of the SDK stand-in (see com/telriro/premiumhelper/PremiumHelper.kt): gives the intent of a
// paywall to open instead of the SDK's View paywall, or null to leave that one.
package paywall

import android.content.Context
import android.content.Intent
import com.telriro.premium.delegate.PremiumScreenType

interface PaywallIntentProvider {
    fun createIntent(context: Context, screenType: PremiumScreenType, source: String?): Intent?
}
