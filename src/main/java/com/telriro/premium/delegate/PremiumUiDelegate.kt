/*
 * Connects an activity to a PremiumDelegate's offer and event flows, and registers itself as a
 * lifecycle observer so that collection starts in onCreate. Each UiState goes to the Renderer
 * callback for its case. Each PremiumEvent navigates, either by starting the given activity class
 * and then finishing, or by finishing alone.
 */
package com.telriro.premium.delegate

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.telriro.premium.base.PremiumEvent
import com.telriro.premium.base.UiState
import kotlinx.coroutines.launch

class PremiumUiDelegate<SS>(
    private val activity: ComponentActivity,
    private val stateOwner: PremiumDelegate<SS>,
    private val renderer: Renderer<SS>
) : DefaultLifecycleObserver {

    interface Renderer<SS> {
        fun render(data: SS)

        fun onLoading()

        fun onError(error: Exception)

        companion object {
            // A no-op renderer for callers that need only the navigation events.
            fun <SS> emptyRenderer() = object : Renderer<SS> {
                override fun render(data: SS) = Unit

                override fun onLoading() = Unit

                override fun onError(error: Exception) = Unit
            }
        }
    }

    init {
        // Registering here means onCreate below still fires if the delegate is built during the
        // activity's own onCreate, because a new observer is brought up to the current lifecycle
        // state.
        activity.lifecycle.addObserver(this)
    }

    // Collects UI state and navigation events while the activity is at least STARTED.
    fun observeFlows() {
        activity.lifecycleScope.launch {
            // Cancels both collectors when the activity drops below STARTED and relaunches both on
            // the next start.
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    stateOwner.offers.collect { state ->
                        when (state) {
                            is UiState.Loading -> renderer.onLoading()
                            is UiState.Success -> renderer.render(state.data)
                            is UiState.Failure -> {
                                renderer.onError(state.exception)
                            }
                        }
                    }

                }
                launch {
                    stateOwner.events.collect { event ->
                        when (event) {
                            is PremiumEvent.OpenNewScreen -> {
                                activity.startActivity(Intent(activity, event.activityClass))
                                // Finishing after starting the new screen replaces this one
                                // instead of leaving it beneath on the back stack.
                                activity.finish()
                            }
                            PremiumEvent.CloseScreen -> {
                                activity.finish()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        observeFlows()
    }
}
