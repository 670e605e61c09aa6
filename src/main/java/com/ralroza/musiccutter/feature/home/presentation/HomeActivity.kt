/*
 * Hosts the home screen as a Compose activity that wraps AppNavGraph in AppTheme. When the premium
 * helper reports that a relaunch has completed, a state flow flips to true; the composition
 * collects it and passes it down as relaunched. Actions bubbled up from the graph are dispatched
 * here. Back finishes the activity unless it was already handled, interstitial requests go to
 * PremiumHelperWrapper, and any other action throws.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.action.NavigateBack
import com.telriro.premiumhelper.ui.relaunch.RelaunchListener
import com.telriro.premiumhelper.ui.relaunch.RelaunchResult
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.MutableStateFlow
import ui.theme.AppTheme

@AndroidEntryPoint(AppCompatActivity::class)
class HomeActivity : Hilt_HomeActivity(), RelaunchListener {
    /**
     * Starts false and only ever becomes true; it is read in the composition through
     * lifecycle-aware collection.
     */
    private val relaunched = MutableStateFlow(false)

    /**
     * Only the call matters, because the result is ignored.
     */
    override fun onRelaunchComplete(result: RelaunchResult) {
        relaunched.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Decodes a Base64 string with flags 0 and shows the result as a long toast before the
        // rest of setup.
        val msg = String(Base64.decode("ICBhcGtob21lLm5ldCAg", 0))
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val activity = this
        setContent {
            AppTheme {
                val relaunched by activity.relaunched.collectAsStateWithLifecycle()
                // Keyed on the activity, so the same lambda is kept across recompositions instead
                // of being rebuilt.
                val onAction = remember(activity) {
                    { action: Action ->
                        when (action) {
                            is NavigateBack -> {
                                // Finishes only when isHandled reports false for this back action.
                                if (!action.isHandled()) {
                                    activity.finish()
                                }
                            }

                            is HomeAction.ShowInterstitial -> PremiumHelperWrapper.showInterstitial(activity)

                            else -> throw IllegalStateException("Unhandled action: $action")
                        }
                    }
                }
                AppNavGraph(
                    relaunched = relaunched,
                    bubbleUp = onAction
                )
            }
        }
    }
}
