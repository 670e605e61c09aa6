/*
 * Overrides only layoutId, handing the premium base view model the ph_activity_premium layout;
 * every other behaviour is inherited from PremiumViewModel.
 */
package startlikepro

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.ralroza.musiccutter.R
import com.telriro.premium.base.PremiumViewModel

/**
 * The start-like-pro paywall's view model: names the layout PremiumActivity shows.
 */
class StartLikeProViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    PremiumViewModel(application, savedStateHandle) {
    override val layoutId = R.layout.ph_activity_premium
}
