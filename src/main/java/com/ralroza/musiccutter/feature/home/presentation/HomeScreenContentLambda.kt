/*
 * Renders the home screen body inside a scaffold's inner padding, choosing between two layouts.
 * Premium users, or any case without a banner type, get the interactive home list: it reads
 * HomeViewModel state, feeds TopBarContent and HomeScreenContent, and sends every user action back
 * through onEvent. Everyone else gets an empty box with an optional banner pinned to the bottom.
 * Lifecycle observers re-read the premium status and refresh the list on each ON_START, and the
 * list's scroll position is saved when it leaves composition and restored the next time it is
 * created.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel
import com.ralroza.musiccutter.shared.presentation.compose.permissions.RequestPermissions
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.telriro.ads.banner.BannerType
import app.snackbar.CustomSnackbar
import components.fullSize
import permissions.AppPermissions

/**
 * The model must be a HomeViewModel at runtime because the list branch casts it. The adWidth value
 * is used only to size the adaptive banner.
 */
class HomeScreenContentLambda(
    private val model: ViewModel,
    private val flags: Int,
    private val type: BannerType?,
    private val bannerVisible: Boolean,
    private val adWidth: Int,
    private val launchPermissionCheck: Boolean,
    private val snackbarHostState: SnackbarHostState,
) {

    @Composable @Suppress("ComposableLambdaParameterNaming")
    fun content(
        innerPadding: PaddingValues,
    ) {
        // Remembered so the value survives recomposition. It is read once here, and afterwards
        // only the ON_START observer updates it, which recomposes the screen and can switch
        // branches.
        val isPremium = remember {
            mutableStateOf(PremiumHelperWrapper.instance.isPremium)
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // Re-read the premium status whenever the screen comes back to the foreground
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    isPremium.value = PremiumHelperWrapper.instance.isPremium
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose, or when lifecycleOwner changes, keeps stale
            // observers from piling up and writing into old state.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // Only the bottom inset is applied. For example, a 56dp bottom bar leaves the content
        // ending 56dp above the screen edge, while any top inset is ignored.
        val modifier = Modifier.fillMaxSize().padding(bottom = innerPadding.calculateBottomPadding())

        // Premium always shows the list. When not premium, a null type still shows the list, and
        // only a non-null type leads to the banner branch.
        if (isPremium.value || type == null) {
            Box(Modifier.imePadding().then(modifier), contentAlignment = Alignment.TopStart) {

                val model = model as HomeViewModel
                val uiState = model.uiState.collectAsStateWithLifecycle()
                // The initial values matter only when the list state is first created, so they
                // restore whatever position was last saved through OnScroll.
                val state = rememberLazyListState(
                    initialFirstVisibleItemIndex = uiState.value.scrollIndex,
                    initialFirstVisibleItemScrollOffset = uiState.value.scrollOffset,
                )
                // When the list leaves composition, it reports its final position. For example,
                // index 12 with offset 40 is sent, and the next creation starts there.
                DisposableEffect(state) {
                    onDispose {
                        model.onEvent(
                            HomeEvent.OnScroll(
                                index = state.firstVisibleItemIndex,
                                offset = state.firstVisibleItemScrollOffset,
                            )
                        )
                    }
                }
                Column(Modifier.fillMaxSize()) {
                    // Search is enabled from the view model's isPremium, not from the local
                    // isPremium state above.
                    TopBarContent(
                        update = uiState.value.sort,
                        searchTerm = uiState.value.searchTerm,
                        isEnabledSearch = uiState.value.isPremium,
                        onEvent = model::onEvent,
                    )
                    HomeScreenContent(
                        uiState = uiState.value,
                        state = state,
                        onEvent = model::onEvent,
                    )
                }
                // Keyed on the flag, so this runs again whenever the flag changes value, but it
                // sends a request only when the flag is true.
                LaunchedEffect(key1 = launchPermissionCheck) {
                    if (launchPermissionCheck) {
                        model.onEvent(HomeEvent.RequestStoragePermissions())
                    }
                }
                val contentLifecycleOwner = LocalLifecycleOwner.current
                // This fires Refresh on every ON_START, including the first start after
                // composition, so the list reloads each time the screen returns to the foreground.
                DisposableEffect(contentLifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_START) {
                            model.onEvent(HomeEvent.Refresh)
                        }
                    }
                    contentLifecycleOwner.lifecycle.addObserver(observer)
                    onDispose {
                        contentLifecycleOwner.lifecycle.removeObserver(observer)
                    }
                }

                BackHandler(enabled = false, onBack = { model.onEvent(HomeEvent.BackPressed) })

                CustomSnackbar(hostState = snackbarHostState, modifier = Modifier.fullSize())

                // The permission request is composed only while the ui state carries a pending
                // request. Its showRationale decides whether a rationale is shown, and the outcome
                // is sent back as StoragePermissionsResult.
                if (uiState.value.storagePermissionsRequest != null) {
                    RequestPermissions(
                        permissions = AppPermissions.storagePermissions(),
                        showRationale = uiState.value.storagePermissionsRequest!!.showRationale,
                        onResult = { result -> model.onEvent(HomeEvent.StoragePermissionsResult(result)) },
                    )
                }
            }
        } else {
            ConstraintLayout(Modifier.imePadding().then(modifier)) {
                Box(modifier = Modifier.fillMaxSize())
                if (bannerVisible) {
                    // The factory runs when the view is created, setting the adaptive size from
                    // adWidth before applying the banner type.
                    AndroidView(
                        modifier = Modifier.constrainAs(ref = createRef()) {
                            // The bottom, start and end links pin the banner to the bottom edge
                            // and center it horizontally.
                            bottom.linkTo(anchor = parent.bottom)
                            start.linkTo(anchor = parent.start)
                            end.linkTo(anchor = parent.end)
                            width = Dimension.wrapContent
                            height = Dimension.preferredWrapContent
                        },
                        factory = { context ->
                            BannerAd(context = context).apply {
                                adSize = BannerHeight.getAdSizeAdaptive(context, adWidth)
                                setBannerType(type)
                            }
                        },
                    )
                }
            }
        }
    }
}
