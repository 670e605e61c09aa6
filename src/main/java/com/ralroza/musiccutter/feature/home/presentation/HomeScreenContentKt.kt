/*
 * Renders the home screen's browsing view with Jetpack Compose: a breadcrumb row for the current
 * location, then either a no-results placeholder or a lazy list holding a collapsible folders
 * section followed by audio file rows. HomeScreenContent is the entry point and passes HomeUiState
 * down through FoldersAndFiles, FoldersSection, Folders and the row composables. None of these
 * functions change state themselves. Each tap is sent out as a HomeEvent through onEvent, and
 * things like expanding folders or moving to another directory only show once the caller supplies
 * a new state. The search term goes down to every folder and file row, where rememberHighlighted
 * colours its first match in the name.
 */
package com.ralroza.musiccutter.feature.home.presentation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import com.ralroza.musiccutter.feature.home.presentation.HomeScreenContentSingletons.MoreIcon
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.audio.ContentLocation
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.shared.presentation.compose.component.AudioFileRow

/**
 * Lists the given folders in the given order. It only separates the two groups when both have
 * entries, so a screen with just one kind of folder gets no stray divider.
 */
@Composable
fun Folders(
    searchTerm: String,
    virtualFolders: List<DirectoryItem>,
    childDirs: List<DirectoryItem>,
    onEvent: (HomeEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Virtual folders always come first and are tinted with tertiary to set them apart
        // from the rest.
        virtualFolders.forEach { item ->
            FolderItem(item, onEvent, searchTerm, true)
        }

        if (virtualFolders.isNotEmpty() && childDirs.isNotEmpty()) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
            )
        }

        childDirs.forEach { item ->
            FolderItem(item, onEvent, searchTerm, false)
        }

        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * Builds the scrolling list from filteredContent. The folders section and the file rows appear
 * only when their lists are non-empty, so empty content gives an empty list and no headers.
 */
@Composable
fun FoldersAndFiles(
    uiState: HomeUiState,
    listState: LazyListState,
    onEvent: (HomeEvent) -> Unit
) {
    // The arrow is chosen from the current expanded flag, so it points up while folders are shown
    // and down while they are collapsed.
    val painter =
        painterResource(
            if (uiState.areFoldersExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        )

    LazyColumn(
        state = listState
    ) {
        // The folders section and its trailing divider share one lazy item, so they scroll and
        // appear together.
        if (!uiState.filteredContent.hasNoFolders()) {
            item {
                FoldersSection(
                    uiState.areFoldersExpanded,
                    uiState.searchTerm,
                    uiState.filteredContent.virtualFolders,
                    uiState.filteredContent.childDirs,
                    painter,
                    onEvent
                )
                // The divider is only drawn when file rows follow, so a list with folders and no
                // files does not end on a line.
                if (uiState.filteredContent.audioFiles.isNotEmpty()) {
                    HorizontalDivider()
                }
            }
        }

        // At the root the header reads all_audio, and inside a directory it reads audio_files. The
        // same file rows follow in both cases.
        if (uiState.filteredContent.audioFiles.isNotEmpty()) {
            item {
                Text(
                    text = stringResource(
                        if (uiState.isAtRoot) R.string.all_audio else R.string.audio_files
                    ),
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 48.sp,
                    style = MaterialTheme.typography.titleSmall
                )
            }

            // Each row is keyed by its file URI so Compose can keep row state when the list
            // changes. URIs must be unique within the list, because LazyColumn rejects duplicate
            // keys.
            items(
                items = uiState.filteredContent.audioFiles,
                key = { it.audioFile.uri }
            ) { item ->
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AudioFileListItem(uiState.searchTerm, item, onEvent)
                    Spacer(modifier = Modifier.height(4.dp))
                }
            }

            // Extra bottom space is only added after file rows, so a list with only folders ends
            // without it.
            item { Spacer(modifier = Modifier.height(72.dp)) }
        }
    }
}

/**
 * Shows a horizontally scrollable breadcrumb for an actual or virtual location. At the root the
 * path is null and nothing is drawn.
 */
@Composable
fun FoldersNavigation(currentDir: ContentLocation, onEvent: (HomeEvent.AudioPathTapped) -> Unit) {
    // For a virtual location only the directory name is used, so its breadcrumb has a single
    // segment after the "..." entry.
    val path = remember(currentDir) {
        when (currentDir) {
            is ContentLocation.Actual -> currentDir.relativePath
            is ContentLocation.Virtual -> currentDir.dir.name
            ContentLocation.Root -> null
        }
    }

    // Breadcrumb entries: each segment paired with the path up to and including it
    val components = remember(currentDir) {
        // Example: a relativePath of "/Music/Rock" becomes ["Music", "Rock"], giving ("...",
        // null), ("Music", "Music") and ("Rock", "Music/Rock"). The "..." entry carries a null
        // path.
        path?.removePrefix("/")?.split("/")?.run {
            listOf("..." to null) + mapIndexed { index, item ->
                item to take(index + 1).joinToString("/")
            }
        }
    }

    components?.let {
        Row(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            components.forEachIndexed { index, pair ->
                val (name, filePath) = pair
                // The last segment is the current location, so it cannot be clicked and has no
                // separator after it.
                val lastComponent = index == components.size - 1
                Text(
                    text = name,
                    modifier = if (lastComponent) {
                        Modifier
                    } else {
                        // Tapping an earlier segment sends its cumulative path, and tapping "..."
                        // sends null.
                        Modifier.clickable { onEvent(HomeEvent.AudioPathTapped(filePath)) }
                    }
                )
                if (!lastComponent) {
                    Text(text = " / ")
                }
            }
        }
    }
}

/**
 * The whole header row toggles the section by sending FoldersItemTapped. The caller answers with a
 * new dirsExpanded, and the folder list animates in or out.
 */
@Composable
fun FoldersSection(
    dirsExpanded: Boolean,
    searchTerm: String,
    virtualFolders: List<DirectoryItem>,
    childDirs: List<DirectoryItem>,
    painter: Painter,
    onEvent: (HomeEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable { onEvent(HomeEvent.FoldersItemTapped) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.folders),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall
            )
            // The weighted spacer takes up the leftover width, which pushes the arrow to the right
            // edge with a 16dp gap.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
            )
            Spacer(modifier = Modifier.width(16.dp))
        }
        Spacer(modifier = Modifier.height(4.dp))
        AnimatedVisibility(
            visible = dirsExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            Folders(searchTerm, virtualFolders, childDirs, onEvent)
        }
    }
}

/**
 * The breadcrumb is always shown. Below it goes either the no-results placeholder or the list.
 */
@Composable
fun HomeScreenContent(
    uiState: HomeUiState,
    listState: LazyListState,
    onEvent: (HomeEvent) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FoldersNavigation(uiState.currentDir, onEvent)

        // The placeholder only appears when a non-blank search filters non-empty content down to
        // nothing. With no search, or a directory that is already empty, FoldersAndFiles is shown
        // instead, and it draws no items.
        val showNoSearchResults =
            uiState.filteredContent.isEmpty() && uiState.searchTerm.isNotBlank() && !uiState.fullContent.isEmpty()

        when {
            showNoSearchResults ->
                EmptyState(
                    R.drawable.img_search,
                    R.string.no_search_results_found,
                    R.string.try_differnt_search_term
                )

            else -> FoldersAndFiles(uiState, listState, onEvent)
        }
    }
}

/**
 * Returns text with the first case-insensitive match of searchTerm coloured primary. Example: for
 * "Rock Song" and "rock" the match is at index 0, so characters 0 to 4 are styled.
 */
@Composable
fun rememberHighlighted(
    searchTerm: String,
    text: String
): AnnotatedString {
    // The theme colour is read here, outside remember, because the remember calculation is not a
    // composable context.
    val primaryColor = MaterialTheme.colorScheme.primary
    return remember(searchTerm, text) {
        buildAnnotatedString {
            append(text)
            val startIndex = text.indexOf(searchTerm, 0, true)
            // A blank term would match at index 0, so the blank check keeps an empty or whitespace
            // term from styling anything.
            if (searchTerm.isNotBlank() && startIndex > -1) {
                addStyle(SpanStyle(primaryColor), startIndex, searchTerm.length + startIndex)
            }
        }
    }
}

/**
 * Tapping the row sends AudioItemTapped with the file. The trailing button sends
 * AudioItemMoreOptionsTapped with the whole item instead.
 */
@Composable
fun AudioFileListItem(
    searchTerm: String,
    item: AudioFileItem,
    onEvent: (HomeEvent) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onEvent(HomeEvent.AudioItemTapped(item.audioFile)) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val nameHighlighted = rememberHighlighted(searchTerm, item.contentName)
        // Giving the name weight 1f lets it fill the row while the more button keeps its own size.
        AudioFileRow(nameHighlighted, item, Modifier.weight(1f))
        IconButton(
            onClick = { onEvent(HomeEvent.AudioItemMoreOptionsTapped(item)) }
        ) {
            MoreIcon()
        }
    }
}

/**
 * Draws a centred image with a title and a subtitle, all taken from resource ids given by the
 * caller.
 */
@Composable
fun EmptyState(
    @DrawableRes image: Int,
    @StringRes title: Int,
    @StringRes subtitle: Int
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier = Modifier.padding(vertical = 32.dp)
        )

        Text(
            text = stringResource(title),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )

        Text(
            text = stringResource(subtitle),
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * With a null dir the row shows "..." as its title and no file count. Tapping it still sends an
 * event, carrying a null directory.
 */
@Composable
fun FolderItem(
    dir: DirectoryItem?,
    onEvent: (HomeEvent.AudioItemTapped) -> Unit,
    searchTerm: String = "",
    isVirtualFolder: Boolean = false
) {
    val title = dir?.let { getItemName(it) } ?: "..."

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The event carries the DirectoryItem's dir, or null when no DirectoryItem was
                    // given.
                    onEvent(HomeEvent.AudioItemTapped(dir?.dir))
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Virtual folders use the tertiary tint and ordinary folders use onPrimaryContainer,
            // so the two kinds look different in the same list.
            val tintColor = if (isVirtualFolder) {
                MaterialTheme.colorScheme.tertiary
            } else {
                MaterialTheme.colorScheme.onPrimaryContainer
            }
            Image(
                painter = painterResource(R.drawable.ic_folder_music),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(12.dp),
                colorFilter = ColorFilter.tint(tintColor)
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = rememberHighlighted(searchTerm, title),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge
                )
                dir?.let {
                    // pathAudioFileCount is passed twice: once as the quantity that selects the
                    // plural form, and once as the number put into the text.
                    Text(
                        text = pluralStringResource(
                            R.plurals.audio_files_plural_format,
                            it.pathAudioFileCount,
                            it.pathAudioFileCount
                        ),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
    }
}
