/*
 * Composes two constrained children in a ConstraintLayoutScope: a list area driven by
 * HomeViewModel's UI state, and a banner ad above or below it. The list Box holds the top bar, the
 * content, saved scroll position, a reload that follows the storage permission, an ON_START
 * lifecycle effect, back handling, a snackbar and an optional permission request. Each pass writes
 * recomposeSignal, resets the scope and recreates both refs. If the helpers hash differs
 * afterwards, onHelpersChanged runs once the composition is applied.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel
import com.ralroza.musiccutter.shared.presentation.compose.component.BannerAd
import com.ralroza.musiccutter.shared.presentation.compose.permissions.RequestPermissions
import com.telriro.ads.banner.BannerType
import permissions.AppPermissions
import app.snackbar.CustomSnackbar

class ConstraintContent(
    private val recomposeSignal: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val isBannerAtBottom: Boolean,
    private val bannerType: BannerType,
    private val viewModel: ViewModel,
    private val contentPadding: PaddingValues,
    private val layoutFlags: Int,
    private val hasStoragePermission: Boolean,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke() {
        // Signals the measure policy that content was recomposed
        recomposeSignal.value = Unit
        // Taken before the reset so it can be compared with the hash after both children are
        // declared.
        val helpersHashCode = scope.helpersHashCode
        // Starts the scope afresh, so the refs created next and the final helpers hash reflect
        // only this pass.
        scope.reset()
        val (listRef, bannerRef) = scope.createRefs()
        Box(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ref = listRef,
                    constrainBlock = remember(isBannerAtBottom, bannerRef) {
                        ListItemConstraints(isBannerAtBottom, bannerRef)
                    },
                )
            },
            contentAlignment = Alignment.TopStart,
        ) {
            val viewModel = this@ConstraintContent.viewModel as HomeViewModel
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // The saved index and offset apply only when the list state is first created; later
            // uiState changes do not scroll the list.
            val listState = rememberLazyListState(
                initialFirstVisibleItemIndex = uiState.scrollIndex,
                initialFirstVisibleItemScrollOffset = uiState.scrollOffset,
            )
            // Remembered per view model and list state. The DisposableEffect runs it again and
            // disposes its result whenever listState changes or the Box leaves composition.
            val lifecycleEffect = remember(viewModel, listState) {
                ScrollPositionEffect(viewModel, listState)
            }
            DisposableEffect(listState) {
                lifecycleEffect.invoke(this)
            }

            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Callbacks are remembered per view model, so each keeps one instance across
                // recompositions.
                TopBarContent(
                    sort = uiState.sort,
                    searchTerm = uiState.searchTerm,
                    isSearchActive = uiState.isPremium,
                    callback = remember(viewModel) { SearchCallback(viewModel) },
                )
                HomeScreenContent(
                    uiState = uiState,
                    listState = listState,
                    callback = remember(viewModel) { SortCallback(viewModel) },
                )
            }
            val permissionReloadEffect = remember(hasStoragePermission, viewModel) {
                PermissionReloadEffect(hasStoragePermission, viewModel)
            }
            // Runs once on entry, then restarts on each hasStoragePermission change, cancelling
            // the previous run.
            LaunchedEffect(hasStoragePermission) {
                permissionReloadEffect.invoke(this)
            }
            val lifecycleOwner = LocalLifecycleOwner.current
            // A new lifecycle owner disposes the previous effect and runs it again for that owner.
            DisposableEffect(lifecycleOwner) {
                LifecycleObserverEffect(lifecycleOwner, Lifecycle.Event.ON_START, viewModel)(this)
            }
            BackHandler(
                onBack = remember(viewModel) { BackPressedAction(viewModel) },
            )
            CustomSnackbar(
                hostState = snackbarHostState,
                modifier = Modifier.fillMaxSize(),
            )
            // The permission request is composed only while uiState holds a request; a null value
            // removes it.
            uiState.storagePermissionsRequest?.let { request ->
                RequestPermissions(
                    permissions = AppPermissions.requiredPermissions(),
                    showRationale = request.showRationale,
                    onToggle = remember(viewModel) { PermissionResultAction(viewModel) },
                )
            }
        }
        // Declared in the same scope as the Box, so the list and the banner constrain against each
        // other through bannerRef.
        BannerAd(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ref = bannerRef,
                    constrainBlock = remember(isBannerAtBottom) { BannerConstraints(isBannerAtBottom) },
                )
            },
            type = bannerType,
        )
        // Helpers changed during this composition; notify once it is applied
        if (scope.helpersHashCode != helpersHashCode) {
            // SideEffect waits until the composition is applied, so a discarded composition does
            // not report the change.
            SideEffect(onHelpersChanged)
        }
    }
}
