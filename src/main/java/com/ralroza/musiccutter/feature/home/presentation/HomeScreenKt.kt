/*
 * Builds the home screen for the list of audio files. HomeRoute sets up the drawer, the launcher
 * for the trim screen and an action handler. HomeScaffold then takes the HomeViewModel scoped to
 * the back stack entry, collects its actions while the screen is started, and draws its uiState.
 * Input goes out only as HomeEvent values to vm.onEvent. The view model answers with a new state,
 * or with an Action that the handler either deals with or passes up through bubbleUp. Sheets and
 * dialogs close by sending events, so the state decides what is on screen.
 */
package com.ralroza.musiccutter.feature.home.presentation

import extensions.currentActivity
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.navigation.NavBackStackEntry
import app.audio.AudioFile
import app.audio.Sort
import app.audio.toSoundDetail
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.drawer.presentation.Drawer
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import com.ralroza.musiccutter.feature.home.presentation.compose.HomeViewModel
import com.ralroza.musiccutter.feature.home.presentation.compose.SortSelectionSheet
import com.ralroza.musiccutter.feature.home.presentation.overflow.FileOverflowSheet
import com.ralroza.musiccutter.feature.trim.presentation.AudioCutter
import com.ralroza.musiccutter.shared.presentation.compose.component.defaultResultMessageRes
import com.ralroza.musiccutter.shared.presentation.compose.component.launchIntent
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberIntentSenderLauncher
import com.ralroza.musiccutter.shared.presentation.compose.component.rememberDefaultRingtoneSetter
import com.ralroza.musiccutter.shared.presentation.compose.permissions.PermissionState
import com.ralroza.musiccutter.shared.presentation.compose.permissions.RequestPermissions
import com.ralroza.musiccutter.shared.presentation.compose.permissions.checkPermissions
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.ralroza.musiccutter.shared.presentation.utils.AudioUtils
import com.ralroza.musiccutter.shared.presentation.utils.deleteAudioFile
import com.ralroza.musiccutter.shared.presentation.utils.deleteAudioFileWithPermission
import com.elrorel.common.ui.action.Action
import com.elrorel.common.ui.action.CloseAction
import com.elrorel.common.ui.compose.action.rememberDefaultActionHandler
import com.elrorel.core.android.model.StrOrRes
import app.dialog.AudioFileInfoDialog
import app.dialog.DeleteConfirmationDialog
import app.dialog.SetDefaultRingtoneConfirmationDialog
import kotlinx.coroutines.launch
import permissions.AppPermissions

/**
 * Draws the sheet for the modal held in state. Each sheet reports through the same onEvent, so a
 * sheet never removes itself; it waits for a state without a modal.
 */
@Composable
private fun HomeModal(modal: HomeModal, onEvent: (HomeEvent) -> Unit) {
    when (modal) {
        is HomeModal.SortSelection -> SortSelectionSheet(
            currentSort = modal.sort,
            onEvent = onEvent
        )

        is HomeModal.FileOverflow -> FileOverflowSheet(
            item = modal.item,
            bubbleUp = onEvent
        )
    }
}

/**
 * Draws the dialog held in state. Each branch ends by sending DialogDismissed, and the state
 * change removes it. Deleting a file or setting a ringtone also sends ModalDismissed so that the
 * overflow sheet behind the dialog closes too.
 */
@Composable
private fun HomeDialog(dialog: HomeDialog, onEvent: (HomeEvent) -> Unit) {
    when (dialog) {
        is HomeDialog.DeleteFileConfirmation -> {
            // Without an activity, this returns from HomeDialog and draws nothing. The dialog
            // stays in state until another event clears it.
            val activity = currentActivity() ?: return
            // This callback receives the outcome of the system's delete-permission request. It
            // sends the same three events as the direct path below, in the same order, so both
            // paths record the result and then close the dialog and the overflow sheet. On
            // Android 10 the grant only gives access, so the delete is made again here.
            val legacyPermissionLauncher =
                rememberIntentSenderLauncher { granted ->
                    val deleted = granted &&
                        (AudioUtils.isAtLeastAndroidR() || dialog.item.audioFile.deleteAudioFile(activity))
                    // Because of the && short-circuit, a denied grant gives false and nothing is
                    // deleted. With a grant, Android R and later counts the file as deleted with
                    // no further call, while earlier versions report what deleteAudioFile returns.
                    onEvent(HomeEvent.FileDeleted(dialog.item, deleted))
                    onEvent(HomeEvent.DialogDismissed)
                    onEvent(HomeEvent.ModalDismissed)
                }
            // On confirm, the delete starts with the launcher above as its fallback. The trailing
            // lambda takes the case that finishes without a system prompt. Cancelling only closes
            // the dialog and leaves the overflow sheet open on the same item.
            DeleteConfirmationDialog(onConfirm = {
                activity.deleteAudioFileWithPermission(
                    audioFile = dialog.item.audioFile,
                    launcher = legacyPermissionLauncher
                ) { deleted ->
                    onEvent(HomeEvent.FileDeleted(dialog.item, deleted))
                    onEvent(HomeEvent.DialogDismissed)
                    onEvent(HomeEvent.ModalDismissed)
                }
            }, onDismiss = {
                onEvent(HomeEvent.DialogDismissed)
            })
        }

        is HomeDialog.AudioFileInfo -> {
            // Closing the info dialog leaves any overflow sheet open behind it.
            AudioFileInfoDialog(
                item = dialog.item,
                onDismiss = { onEvent(HomeEvent.DialogDismissed) },
            )
        }

        is HomeDialog.SetDefaultRingtoneConfirmation -> {
            // This returns a function that is only called on confirm. Every response shows a
            // message and closes the dialog. The overflow sheet closes only on success, so after a
            // failure the user stays on the same item. After a confirm the dialog hides but this
            // branch stays composed, so the write-settings screen's result still reaches it.
            var confirmed by remember { mutableStateOf(false) }
            // The result callback runs once the setter reports a result, which can happen after
            // the confirmation dialog below is no longer drawn.
            val setDefaultRingtone = rememberDefaultRingtoneSetter(
                uri = dialog.item.audioFile.uri,
                onResult = { result ->
                    onEvent(HomeEvent.ShowMessage(StrOrRes(result.defaultResultMessageRes)))
                    onEvent(HomeEvent.DialogDismissed)
                    if (result.isSuccess()) {
                        onEvent(HomeEvent.ModalDismissed)
                    }
                },
            )
            // Setting confirmed first hides the dialog before the setter runs. The guard in
            // onDismiss then ignores a dismiss that arrives after a confirm, so the dialog state
            // is not cleared before onResult sends its own DialogDismissed.
            if (!confirmed) SetDefaultRingtoneConfirmationDialog(
                onConfirm = { confirmed = true; setDefaultRingtone() },
                onDismiss = { if (!confirmed) onEvent(HomeEvent.DialogDismissed) },
            )
        }
    }
}

/**
 * Entry point for the home destination. It owns the drawer state and the trim-screen launcher, and
 * routes each Action from the view model either to local handling or to bubbleUp. The view model
 * is scoped to backStackEntry.
 */
@Composable
fun HomeRoute(
    relaunched: Boolean,
    backStackEntry: NavBackStackEntry,
    snackBarHostState: SnackbarHostState,
    bubbleUp: (Action) -> Unit
) {
    // The drawer starts closed on each new composition. It opens only through the OpenDrawer
    // action below.
    val drawerState = rememberDrawerState(
        initialValue = DrawerValue.Closed
    )
    // This scope is tied to the route's composition. It runs drawer animations and snackbars, and
    // both are cancelled if the route leaves.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The activity may be null. A CloseAction then does nothing.
    val activity = currentActivity()
    // Only a RESULT_OK result that carries a "message_res" string extra shows a snackbar, with
    // that string shown as it is. A cancelled result, or one without the extra, does nothing.
    val trimAudioResultLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("message_res")?.let { message ->
                scope.launch {
                    snackBarHostState.showSnackbar(message)
                }
            }
        }
    }
    // The actions handled here never reach bubbleUp. Any other action, matched by else, goes up to
    // the caller unchanged.
    val defaultActionHandler = rememberDefaultActionHandler(snackBarHostState) { action ->
        when (action) {
            is HomeAction.OpenDrawer -> {
                scope.launch { drawerState.open() }
            }

            is HomeNavigation.AudioTrimScreen -> {
                // The trim screen gets a sound detail built from the tapped item. Its result comes
                // back through trimAudioResultLauncher above.
                trimAudioResultLauncher.launch(
                    AudioCutter.createIntent(
                        context = context,
                        soundDetail = action.item.toSoundDetail()
                    )
                )
            }

            is CloseAction -> {
                // A CloseAction with keepOpen set to true leaves the activity running.
                if (!action.keepOpen) {
                    activity?.finish()
                }
            }

            else -> bubbleUp(action)
        }
    }

    // Drawer gets the outer bubbleUp directly, so its actions skip the local handler. Only the
    // scaffold's actions pass through defaultActionHandler.
    Drawer(
        backStackEntry = backStackEntry,
        drawerState = drawerState,
        bubbleUp = bubbleUp
    ) {
        HomeScaffold(
            entry = backStackEntry,
            snackBarHostState = snackBarHostState,
            actionHandler = defaultActionHandler
        )
    }
}

@Composable
private fun HomeScaffold(
    entry: NavBackStackEntry,
    snackBarHostState: SnackbarHostState,
    actionHandler: (Action) -> Unit
) {
    // The keyboard inset is removed from the scaffold's insets, so opening the keyboard for search
    // does not add padding to the content.
    val contentWindowInsets = WindowInsets.safeDrawing.exclude(WindowInsets.ime)
    val containerColor = MaterialTheme.colorScheme.background
    val contentColor = contentColorFor(containerColor)
    // Keyed on the entry, the view model survives recomposition and configuration change for as
    // long as that back stack entry exists.
    val vm = hiltViewModel<HomeViewModel>(entry)
    val actions = vm.actions
    val lifecycleOwner = LocalLifecycleOwner.current
    // Actions are only delivered while the screen is at least started.
    val lifecycleActions = remember(actions, lifecycleOwner) {
        actions.flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.STARTED)
    }
    // Collection restarts only when actions changes. Each action reaches actionHandler in the
    // order the flow emits it.
    LaunchedEffect(actions) {
        lifecycleActions.collect { action ->
            actionHandler(action)
        }
    }
    val state by vm.uiState.collectAsStateWithLifecycle()
    // The saved index and offset only set the starting position. Later changes to
    // state.scrollIndex do not move an existing list.
    val listState = rememberLazyListState(state.scrollIndex, state.scrollOffset)
    // The position is handed back when the screen leaves composition, and ON_START refreshes.
    DisposableEffect(listState) { ScrollPositionEffect(vm, listState)(this) }
    DisposableEffect(lifecycleOwner) {
        LifecycleObserverEffect(lifecycleOwner, Lifecycle.Event.ON_START, vm)(this)
    }
    // The handler is always enabled, so every back press on this screen goes to the view model
    // instead of the default back behaviour.
    BackHandler(onBack = remember(vm) { BackPressedAction(vm) })
    // A recreate keeps what the view model already loaded; only an empty screen asks.
    LaunchedEffect(vm) { if (state.fullContent.isEmpty()) vm.onEvent(HomeEvent.RequestStoragePermissions()) }
    // The permission request is composed only while the state holds one. Its result returns to the
    // view model through PermissionResultAction.
    state.storagePermissionsRequest?.let { request ->
        RequestPermissions(
            permissions = AppPermissions.storagePermissions(),
            autoRequest = request.showRationale,
            onResult = remember(vm) { PermissionResultAction(vm) },
        )
    }
    // The snackbar host shares the state passed in from HomeRoute, so snackbars from the trim
    // result and from actions appear here.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TopBar(state.sort, state.searchTerm, state.isPremium, vm::onEvent) },
        snackbarHost = { SnackbarHost(snackBarHostState) },
        floatingActionButtonPosition = FabPosition.End,
        containerColor = containerColor,
        contentColor = contentColor,
        contentWindowInsets = contentWindowInsets,
        content = { paddingValues ->
            Box(modifier = Modifier.padding(paddingValues)) {
                // The scaffold padding goes on the Box, so the list, the record button and any
                // sheets or dialogs all sit inside the top bar and insets.
                HomeScreen(state, listState, vm::onEvent)
            }
        }
    )
}

/**
 * The branches are tested in order: first the permission explanation, then an empty screen while a
 * request is pending, then the list or a spinner with the record button. The modal and dialog are
 * drawn last, over whichever branch is shown.
 */
@Composable
private fun HomeScreen(
    state: HomeUiState,
    listState: LazyListState,
    onEvent: (HomeEvent) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        when {
            state.showStoragePermissionText -> {
                Column(
                    modifier = Modifier.padding(32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val activity = currentActivity()
                    // A SomeDenied result from checkPermissions picks the "open settings" label
                    // and message; any other result picks "grant". With no activity, the "grant"
                    // pair is used as well.
                    val (buttonRes, textRes) = activity?.let {
                        when (checkPermissions(activity, AppPermissions.storagePermissions())) {
                            is PermissionState.SomeDenied -> R.string.ph_open_settings to R.string.allow_file_access_in_settings_message
                            else -> R.string.grant to R.string.allow_file_access_message
                        }
                    } ?: R.string.grant to R.string.allow_file_access_message
                    EmptyState(
                        image = R.drawable.img_empty_state,
                        title = R.string.permission_needed,
                        subtitle = textRes
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Both labels send the same event with false. The view model decides what a
                    // repeat request does.
                    Button(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        onClick = {
                            onEvent(HomeEvent.RequestStoragePermissions(false))
                        }
                    ) {
                        Text(stringResource(id = buttonRes))
                    }
                }
            }

            // While a request is pending, nothing but a modal or dialog is drawn.
            state.storagePermissionsRequest != null -> {}
            else -> {
                // The spinner takes the list's place while loading, but the record button below is
                // drawn in both cases.
                if (state.loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(alignment = Alignment.Center)
                    )
                } else {
                    HomeScreenContent(
                        uiState = state,
                        listState = listState,
                        onEvent = onEvent
                    )
                }

                // A recording that comes back is handled exactly like a tap on that item in the
                // list.
                RecordFab(
                    onRecorded = { item -> onEvent(HomeEvent.AudioItemTapped(item)) },
                    onRecorderMissing = {
                        onEvent(HomeEvent.ShowMessage(StrOrRes(R.string.msg_no_recorder_app)))
                    },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp)
                )
            }
        }

        // A modal and a dialog can both be showing. The dialog comes second, so it is drawn above
        // the sheet.
        state.modal?.let { HomeModal(modal = it, onEvent = onEvent) }
        state.dialog?.let { HomeDialog(dialog = it, onEvent = onEvent) }
    }
}

/**
 * A floating button that opens the system recorder and turns the returned result into an AudioFile
 * for onRecorded.
 */
@Composable
private fun RecordFab(
    onRecorded: (AudioFile) -> Unit,
    onRecorderMissing: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The intent is built once and reused on every tap.
    val recordIntent =
        remember { Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION) }
    val scope = rememberCoroutineScope()
    // The result is handled in a coroutine on scope, which is cancelled if RecordFab leaves
    // composition before handle() finishes.
    val recordLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        scope.launch {
            RecordFabResultHandler(
                context = context,
                result = result,
                onResult = onRecorded
            ).handle()
        }
    }

    FloatingActionButton(
        onClick = {
            try {
                // If no installed app handles the record action, the launch throws
                // ActivityNotFoundException, and the user gets a message instead of a crash.
                recordLauncher.launchIntent(recordIntent)
            } catch (e: ActivityNotFoundException) {
                onRecorderMissing()
            }
        },
        modifier = modifier,
        shape = CircleShape,
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary
    ) {
        HomeScreenSingletons.recordIconLambda()
    }
}

/**
 * Maps each sort field to its label. The when has no else branch, so a new SortBy value needs a
 * case here before this compiles.
 */
@StringRes
private fun sortByDisplayRes(sortBy: SortBy): Int =
    when (sortBy) {
        SortBy.Modified -> R.string.by_modified
        SortBy.Name -> R.string.by_name
        SortBy.Artist -> R.string.by_artist
        SortBy.Duration -> R.string.by_duration
        SortBy.Size -> R.string.by_size
    }

/**
 * The action icon colour is left unspecified, so the crown keeps its own colours instead of being
 * tinted.
 */
@Composable
private fun TopBar(
    sort: Sort,
    searchText: String,
    isPremium: Boolean,
    onEvent: (HomeEvent) -> Unit
) {
    MediumTopAppBar(
        modifier = Modifier
            .background(color = MaterialTheme.colorScheme.surfaceContainerLow),
        title = { SearchBar(searchText, onEvent) },
        navigationIcon = { TopBarNavIcon(onEvent) },
        actions = { TopBarActions(onEvent, isPremium, sort) },
        colors = TopAppBarDefaults.topAppBarColors().copy(
            actionIconContentColor = Color.Unspecified,
        ),
    )
}

/**
 * The field is controlled. It shows searchText from state, and each keystroke only sends
 * SearchTermChanged, so the text updates when the new state comes back.
 */
@Composable
private fun SearchBar(searchText: String, onEvent: (HomeEvent) -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
    ) {
        OutlinedTextField(
            value = searchText,
            onValueChange = { onEvent(HomeEvent.SearchTermChanged(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 16.dp),
            textStyle = MaterialTheme.typography.bodyMedium.copy(
                color = MaterialTheme.colorScheme.onSurface
            ),
            shape = RoundedCornerShape(32.dp),
            placeholder = { Text(stringResource(R.string.search)) },
            leadingIcon = {
                Icon(painter = painterResource(R.drawable.ic_search), contentDescription = null)
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // The clear button appears only while there is text, and it sends an empty
                    // search term.
                    IconButton(
                        onClick = { onEvent(HomeEvent.SearchTermChanged("")) }
                    ) {
                        Icon(painter = painterResource(R.drawable.ic_close), contentDescription = null)
                    }
                }
            },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors().copy(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
                cursorColor = MaterialTheme.colorScheme.primary,
                focusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant,
                unfocusedIndicatorColor = MaterialTheme.colorScheme.outlineVariant,
            )
        )
    }
}

/**
 * The tap goes to the view model as an event. Opening the drawer depends on the view model
 * answering with HomeAction.OpenDrawer.
 */
@Composable
private fun TopBarNavIcon(onEvent: (HomeEvent) -> Unit) {
    Box(
        modifier = Modifier.height(64.dp),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(
            onClick = { onEvent(HomeEvent.DrawerMenuButtonTapped) },
            modifier = Modifier
                .clip(RoundedCornerShape(32.dp))
        ) {
            HomeScreenSingletons.menuIconLambda()
        }
    }
}

/**
 * The whole sort label and icon row is one click target that sends SortTapped.
 */
@Composable
private fun TopBarActions(
    onEvent: (HomeEvent) -> Unit,
    isPremium: Boolean,
    sort: Sort
) {
    Row(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onEvent(HomeEvent.SortTapped) }
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(sortByDisplayRes(sort.sortBy)),
            modifier = Modifier.wrapContentHeight(Alignment.CenterVertically),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.width(12.dp))

        // Ascending and Descending each have their own icon, recomputed only when the direction
        // changes.
        val sortIcon = remember(sort.sortDirection) {
            when (sort.sortDirection) {
                SortDirection.Ascending -> R.drawable.ic_sort_asc
                SortDirection.Descending -> R.drawable.ic_sort_desc
            }
        }
        Icon(
            painter = painterResource(sortIcon),
            contentDescription = stringResource(R.string.sort_by),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
    // The crown shows only when isPremium is false.
    if (!isPremium) {
        // With no activity, tapping the crown does nothing. Both click handlers pass the same
        // "drawer" argument.
        val activity = currentActivity()
        IconButton(
            onClick = { activity?.let { PremiumHelperWrapper.showFeedbackDialog(it, "drawer") } },
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_crown),
                contentDescription = stringResource(R.string.get_premium),
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        activity?.let {
                            PremiumHelperWrapper.showFeedbackDialog(
                                it,
                                "drawer"
                            )
                        }
                    }
                    .padding(4.dp),
                tint = Color.Unspecified
            )
        }
    }
    // Keeps a small gap after the last action, whether or not the crown is shown.
    Spacer(modifier = Modifier.width(4.dp))
}
