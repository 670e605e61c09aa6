// Part of the SDK stand-in (see com/telriro/premiumhelper/PremiumHelper.kt): the start-like-pro
// paywall's view model, which names its layout.
package startlikepro

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.ralroza.musiccutter.R
import com.telriro.premium.base.PremiumViewModel

class StartLikeProViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    PremiumViewModel(application, savedStateHandle) {
    override val layoutId = R.layout.ph_activity_premium
}
