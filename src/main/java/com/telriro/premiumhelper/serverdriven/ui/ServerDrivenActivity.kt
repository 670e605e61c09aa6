/*
 * Hosts the server-driven paywall in Compose. It obtains the view model through its factory,
 * attaches the premium UI delegate with an empty renderer, and renders each UiState the view model
 * emits through ContentView. On window focus changes it also toggles immersive mode according to
 * the fullscreen paywall setting.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telriro.premium.delegate.PremiumUiDelegate
import com.telriro.premiumhelper.ConfigKeys
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.WindowUtils
import paywall.PaywallScreen

class ServerDrivenActivity : AppCompatActivity(), RelaunchCoordinator.ActivityMarker, PaywallScreen {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val factory = ServerDrivenViewModel.createFactory(application)
            // The factory is used only when the activity's ViewModelStore has no instance yet.
            // Recompositions and configuration changes therefore reuse the same view model and its
            // state.
            val viewModel = viewModel<ServerDrivenViewModel>(factory = factory)
            PremiumUiDelegate(this, viewModel.delegate, PremiumUiDelegate.Renderer.emptyRenderer())
            // Collection pauses while the lifecycle is below STARTED. Each new state recomposes
            // ContentView.
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            ContentView(uiState)
        }
    }

    // Updates system bars on focus change according to the fullscreen paywall setting
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val configuration = PremiumHelper.getInstance().configuration

        // Bars are hidden only while the window has focus and the setting is true. Losing focus,
        // for example to a dialog, shows them again.
        val immersive = hasFocus && configuration.get(ConfigKeys.PH_IS_PAYWALL_FULLSCREEN)
        WindowUtils.setImmersiveMode(this, immersive)
    }
}
