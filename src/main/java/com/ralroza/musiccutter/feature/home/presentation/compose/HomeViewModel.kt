/*
 * Keeps the home screen's browsing state in one StateFlow and turns UI events into changes to it.
 * onEvent sends each event to a handler. The loaders ask the audio repository for directory or
 * virtual-folder content in viewModelScope, store the result as both fullContent and
 * filteredContent, and reapply any active search term. A search term typed by the user is written
 * straight into state, and a debounced collector set up in init derives filteredContent from
 * fullContent. The sort is read from the sort repository before the first load; later confirmed
 * sorts are saved and applied to both content lists, while dialogs, modals, messages and
 * navigation are driven by state fields or display and navigateTo.
 */
package com.ralroza.musiccutter.feature.home.presentation.compose

import actions.AudioItemAction
import android.content.Context
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioDir
import app.audio.AudioFile
import app.audio.AudioItem
import app.audio.AudioRepository
import app.audio.Named
import app.audio.ContentLocation
import app.audio.Sort
import app.audio.SortRepository
import audio.UnsupportedAudioItem
import app.audio.VirtualAudioDir
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.presentation.AudioItemContent
import com.ralroza.musiccutter.feature.home.presentation.HomeAction
import com.ralroza.musiccutter.feature.home.presentation.HomeDialog
import com.ralroza.musiccutter.feature.home.presentation.HomeEvent
import com.ralroza.musiccutter.feature.home.presentation.HomeModal
import com.ralroza.musiccutter.feature.home.presentation.HomeNavigation
import com.ralroza.musiccutter.feature.home.presentation.HomeUiState
import com.ralroza.musiccutter.feature.home.presentation.SortAction
import com.ralroza.musiccutter.feature.home.presentation.StoragePermissionsRequest
import com.ralroza.musiccutter.feature.home.presentation.getContentName
import com.ralroza.musiccutter.feature.home.presentation.mapAudioFiles
import com.ralroza.musiccutter.feature.home.presentation.sorted
import com.ralroza.musiccutter.feature.home.presentation.toUiModel
import com.ralroza.musiccutter.shared.presentation.utils.PremiumHelperWrapper
import com.elrorel.common.ui.action.ActionProvider
import com.elrorel.common.ui.action.Actioner
import com.elrorel.common.ui.action.NavigateBack
import com.elrorel.common.ui.viewmodel.action.display
import com.elrorel.common.ui.viewmodel.action.navigateTo
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import message.resource
import message.text
import permissions.AppPermissions

/**
 * Hilt creates this with the application context, which is used only for storage-permission
 * checks, the audio and sort repositories, and the actioner handed out through ActionProvider.
 */
@HiltViewModel
internal class HomeViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val audioProvider: AudioRepository,
    private val configStore: SortRepository,
    private val actioner: Actioner
) : ViewModel(), ActionProvider {

    /**
     * fullContent always holds the unfiltered listing for currentDir, and filteredContent is the
     * subset the search term allows; every loader writes both together.
     */
    private val _uiState = MutableStateFlow(HomeUiState.initial())
    val uiState: StateFlow<HomeUiState>
        get() = _uiState

    init {
        // The stored sort is fetched and written to state before loadAudioDir runs, so the first
        // listing is already built in the saved order instead of the default one.
        viewModelScope.launch {
            val sort = configStore.getSort()
            _uiState.update {
                it.copy(
                    sort = sort
                )
            }
            loadAudioDir()
        }
        // Every state update re-emits searchTerm, so the first distinctUntilChanged drops
        // unrelated updates. The second one drops a term equal to the last one applied: typing
        // "ab", "abc", then "ab" within 500 ms settles on "ab" and does not filter again.
        _uiState.map { it.searchTerm }
            .distinctUntilChanged()
            .debounce(500)
            .distinctUntilChanged()
            .onEach(::applySearch)
            .launchIn(viewModelScope)
    }


    fun onEvent(event: HomeEvent) {
        when (event) {
            is HomeEvent.Started -> update()
            is HomeEvent.Stopped -> updateScrollPosition(event.scrollIndex, event.scrollOffset)
            HomeEvent.BackPressed -> navigateUp()
            is HomeEvent.RequestStoragePermissions -> requestStoragePermissions(event.showRationale)
            is HomeEvent.StoragePermissionsRequestFinished -> onPermissionResult(event.granted)
            is HomeEvent.AudioPathTapped -> loadAudioDir(event.path)
            is HomeEvent.AudioItemTapped -> onItemSelected(event.item)
            is HomeEvent.AudioItemMoreOptionsTapped -> showModal(HomeModal.FileOverflow(event.item))
            is HomeEvent.SearchTermChanged -> updateSearchTerm(event.searchTerm)
            is HomeEvent.FoldersItemTapped -> toggleFoldersExpanded()
            is HomeEvent.DrawerMenuButtonTapped -> display(HomeAction.OpenDrawer)
            is HomeEvent.SortTapped -> showSortDialog()
            is HomeEvent.DeleteFileTapped -> showDialog(HomeDialog.DeleteFileConfirmation(event.item))
            is HomeEvent.DialogDismissed -> showDialog(null)
            is HomeEvent.FileDeleted -> onFileDeleted(event.success)
            is HomeEvent.ShowDetailsTapped -> showDialog(HomeDialog.AudioFileInfo(event.item))
            is HomeEvent.SetRingtoneDefaultTapped -> showDialog(HomeDialog.SetDefaultRingtoneConfirmation(event.item))
            is HomeEvent.ShowMessage -> display(text(event.message))
            is HomeEvent.ModalDismissed -> showModal(null)
            is SortAction.SortSelected -> updateSort(event.sort)
            is SortAction.SortSelectionConfirmed -> applySortSelection(event.sort)
        }
    }

    /**
     * The repository is refreshed before reloadCurrentDir, so the reload runs against a repository
     * already told to refresh. The overflow modal is closed whether or not the delete succeeded.
     */
    fun onFileDeleted(success: Boolean) {
        display(resource(if (success) R.string.file_deleted else R.string.failed_file_delete))
        showModal(null)
        audioProvider.refresh()
        reloadCurrentDir()
    }

    /**
     * Logs the selection before navigating to the trim screen for that file.
     */
    fun onAudioFileSelected(audioFile: AudioFile) = with(PremiumHelperWrapper) {
        logEvent("audio_file_selected")
        navigateTo(HomeNavigation.AudioTrimScreen(audioFile))
    }

    /**
     * The pending request is cleared in both outcomes, so the UI does not launch it again. The
     * permission text stays visible only after a denial.
     */
    fun onPermissionResult(granted: Boolean) {
        if (granted) {
            loadAudioDir()
        } else {
            display(resource(R.string.need_permission_msg))
        }
        _uiState.update {
            it.copy(
                storagePermissionsRequest = null,
                showStoragePermissionText = !granted
            )
        }
    }

    /**
     * A null or blank term restores the full listing. Otherwise each of the three lists keeps only
     * the entries whose getContentName result contains the term, ignoring case, so "rock" keeps
     * "Classic Rock.mp3". Filtering starts from fullContent, so the order it has is kept.
     */
    private fun applySearch(searchTerm: String?) {
        _uiState.update { state ->
            state.copy(
                filteredContent = if (searchTerm.isNullOrBlank())
                    state.fullContent
                else AudioItemContent(
                    virtualFolders = state.fullContent.virtualFolders.filter {
                        getContentName(it).contains(
                            searchTerm,
                            ignoreCase = true
                        )
                    }.toImmutableList(),
                    childDirs = state.fullContent.childDirs.filter {
                        getContentName(it).contains(
                            searchTerm,
                            ignoreCase = true
                        )
                    }.toImmutableList(),
                    audioFiles = state.fullContent.audioFiles.filter {
                        getContentName(it).contains(
                            searchTerm,
                            ignoreCase = true
                        )
                    }.toImmutableList()
                )

            )
        }
    }

    /**
     * Only stores the term; the actual filtering is done later by the debounced collector started
     * in init.
     */
    private fun updateSearchTerm(searchTerm: String) {
        _uiState.update {
            it.copy(
                searchTerm = searchTerm
            )
        }
    }

    private fun applySortSelection(sort: Sort) {
        // Saving the sort runs in its own coroutine, so the on-screen reorder below does not wait
        // for storage.
        viewModelScope.launch {
            configStore.setSort(sort)
        }
        // Both lists are re-sorted and the sort modal is closed in one atomic update.
        _uiState.update { state ->
            state.copy(
                sort = sort,
                filteredContent = state.filteredContent.sortedWith(sort),
                fullContent = state.fullContent.sortedWith(sort),
                modal = null
            )
        }
        // When a term is active, filteredContent is rebuilt from the newly sorted fullContent.
        _uiState.value.searchTerm?.takeIf { it.isNotBlank() }?.let { searchTerm ->
            applySearch(searchTerm)
        }
    }

    /**
     * If access is already granted, the permission text and the modal are hidden and the list
     * loads. Otherwise a request carrying the rationale flag is put into state for the UI to run.
     */
    fun requestStoragePermissions(showRationale: Boolean) {
        viewModelScope.launch {
            if (AppPermissions.hasStoragePermission(appContext)) {
                _uiState.update {
                    it.copy(
                        showStoragePermissionText = false,
                        modal = null
                    )
                }
                loadAudioDir()
            } else {
                _uiState.update {
                    it.copy(
                        storagePermissionsRequest = StoragePermissionsRequest(showRationale)
                    )
                }
            }
        }
    }

    /**
     * Refreshes the premium flag each time, then reloads only when no load is running and either
     * the listing is empty or the repository is still scanning. A listing that has content can
     * only reach the reload while a scan runs, and it reloads silently so the current list stays
     * without a spinner. An empty listing reloads with the loading indicator.
     */
    fun update() {
        viewModelScope.launch {
            _uiState.update { it.copy(isPremium = PremiumHelperWrapper.isPremium()) }
            val state = _uiState.value
            val content = state.fullContent
            if (!state.loading && (
                        (content.virtualFolders.isEmpty() && content.childDirs.isEmpty() && content.audioFiles.isEmpty())
                                || audioProvider.isScanning()
                        )
            ) {
                if (content.virtualFolders.isNotEmpty() || content.childDirs.isNotEmpty() || content.audioFiles.isNotEmpty()) {
                    reloadCurrentDir(silent = true)
                } else {
                    reloadCurrentDir()
                }
            }
        }
    }

    private fun navigateUp() {
        // Root leaves the screen. A virtual folder returns to root. A real path moves to its
        // parent: "Music/Rock" goes to "Music", and "Music" yields "", which becomes null and
        // loads root.
        when (val location = _uiState.value.currentDir) {
            is ContentLocation.Root -> navigateTo(NavigateBack())
            is ContentLocation.Virtual -> loadAudioDir()
            is ContentLocation.Actual -> loadAudioDir(
                location.relativePath.substringBeforeLast("/", "").let {
                    it.ifEmpty { null }
                }
            )
        }
    }

    /**
     * Shows the sort modal holding the pending choice, or closes it when null. state.sort itself
     * changes only when a selection is confirmed.
     */
    fun updateSort(sort: Sort?) {
        _uiState.update {
            it.copy(
                modal = sort?.let { value -> HomeModal.SortSelection(value) }
            )
        }
    }

    fun showDialog(dialog: HomeDialog?) {
        _uiState.update {
            it.copy(
                dialog = dialog
            )
        }
    }

    fun showModal(modal: HomeModal?) {
        _uiState.update {
            it.copy(
                modal = modal
            )
        }
    }

    private fun showSortDialog() {
        _uiState.update {
            it.copy(
                modal = HomeModal.SortSelection(it.sort)
            )
        }
    }

    private fun toggleFoldersExpanded() {
        _uiState.update {
            it.copy(
                areFoldersExpanded = !it.areFoldersExpanded
            )
        }
    }

    /**
     * Exposes the injected actioner through ActionProvider.
     */
    override fun getActioner(): Actioner = actioner

    /**
     * A null dirPath means the root listing.
     */
    fun loadAudioDir(
        dirPath: String? = null,
        silent: Boolean = false
    ) {
        // Without storage permission, nothing changes, not even the loading flag.
        if (!AppPermissions.hasStoragePermission(appContext)) return
        // The loading flag is set synchronously, before the coroutine starts; a silent load leaves
        // the current spinner state unchanged.
        if (!silent) {
            _uiState.update {
                it.copy(
                    loading = true
                )
            }
        }
        viewModelScope.launch {
            // A new SimpleDateFormat is made for each load, since SimpleDateFormat is not
            // thread-safe and concurrent loads would otherwise share one.
            val dateFormat = SimpleDateFormat("hh:mm dd/MM/yyyy", Locale.ROOT)
            val content = audioProvider.loadAudioContent(dirPath).toUiModel(
                formatter = dateFormat,
                sort = uiState.value.sort
            )
            // An empty result keeps the previous listing and currentDir, clears loading and shows
            // a "cannot be accessed" message.
            if (content.isEmpty()) {
                display(resource(R.string.msg_cannot_be_accessed))
                _uiState.update {
                    it.copy(
                        loading = false
                    )
                }
            } else {
                // currentDir is set from dirPath, so a null path records Root and any other path
                // records Actual with that path.
                _uiState.update {
                    it.copy(
                        loading = false,
                        isPremium = PremiumHelperWrapper.isPremium(),
                        currentDir = if (dirPath == null) ContentLocation.Root else ContentLocation.Actual(
                            dirPath
                        ),
                        filteredContent = content,
                        fullContent = content
                    )
                }
                // The new lists replace filteredContent unfiltered, so an active term must be
                // applied again.
                if (!_uiState.value.searchTerm.isNullOrBlank()) {
                    applySearch(_uiState.value.searchTerm)
                }
            }
        }
    }

    /**
     * Unlike loadAudioDir, this does not check the permission first. It lists the files of the
     * virtual folder's backing folder.
     */
    private fun loadVirtualAudioDir(dir: VirtualAudioDir, silent: Boolean = false) {
        if (!silent) {
            _uiState.update {
                it.copy(
                    loading = true
                )
            }
        }
        viewModelScope.launch {
            val files = audioProvider.listAudioFiles(dir.folder)
            if (files.isEmpty()) {
                display(resource(R.string.msg_cannot_be_accessed))
                _uiState.update {
                    it.copy(
                        loading = false
                    )
                }
            } else {
                val dateFormat = SimpleDateFormat("hh:mm dd/MM/yyyy", Locale.ROOT)
                _uiState.update {
                    // The files are mapped inside the update lambda so the sort read from the
                    // current state is the one stored with the result. The wrapper is built from
                    // the file list only.
                    val content = AudioItemContent(
                        files.mapAudioFiles(
                            formatter = dateFormat,
                            sort = it.sort
                        )
                    )
                    it.copy(
                        loading = false,
                        currentDir = ContentLocation.Virtual(dir),
                        filteredContent = content,
                        fullContent = content
                    )
                }
                if (!_uiState.value.searchTerm.isNullOrBlank()) {
                    applySearch(_uiState.value.searchTerm)
                }
            }
        }
    }

    /**
     * A null item loads the root listing.
     */
    fun onItemSelected(item: Named?) {
        if (item == null) {
            loadAudioDir()
        } else when (item) {
            is VirtualAudioDir -> loadVirtualAudioDir(item)
            is AudioDir -> loadAudioDir(item.relativePath)
            is AudioFile -> onAudioFileSelected(item)
        }
        // This check runs after the when, separately from any branch that matched there.
        if (item is UnsupportedAudioItem) {
            display(AudioItemAction.Unavailable)
        }
    }

    /**
     * Saves the list position reported when the screen stops.
     */
    fun updateScrollPosition(scrollIndex: Int, scrollOffset: Int) {
        _uiState.update {
            it.copy(
                scrollIndex = scrollIndex,
                scrollOffset = scrollOffset
            )
        }
    }

    /**
     * Reloads whatever location is current: root, the virtual folder or the real path, passing
     * silent through. Each branch reads currentDir again for the cast.
     */
    private fun reloadCurrentDir(silent: Boolean = false) = when (uiState.value.currentDir) {
        is ContentLocation.Root -> loadAudioDir(silent = silent)
        is ContentLocation.Virtual -> loadVirtualAudioDir(
            (uiState.value.currentDir as ContentLocation.Virtual).dir,
            silent = silent
        )

        is ContentLocation.Actual -> loadAudioDir(
            (uiState.value.currentDir as ContentLocation.Actual).relativePath,
            silent = silent
        )
    }

    /**
     * Sorts with the same keys as a fresh load, so the order after confirming a sort is the order
     * any reload gives.
     */
    private fun AudioItemContent.sortedWith(sort: Sort): AudioItemContent {
        return AudioItemContent(
            virtualFolders = virtualFolders.sorted(sort).toImmutableList(),
            childDirs = childDirs.sorted(sort).toImmutableList(),
            audioFiles = audioFiles.sorted(sort).toImmutableList()
        )
    }

    companion object
}
