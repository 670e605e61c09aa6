/*
 * Converts MediaStore audio rows into the app's audio model: file entries, per-folder tallies and
 * per-virtual-folder tallies, finally sorted into one AudioContent. getColumnNames picks the
 * projection, ColumnIndices resolves it against the cursor, and the per-row helpers read through
 * those indices. The tally maps belong to the caller; addToFolder and addToVirtualFolders update
 * them in place, and then they are handed to buildSortedResult. From appContext only strings and
 * the package name are read, and the class keeps no state of its own.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import app.audio.AscendingComparator
import app.audio.AudioContent
import app.audio.AudioDir
import app.audio.AudioFile
import app.audio.AudioItem
import app.audio.AudioFileNameSelector
import app.audio.DescendingComparator
import app.audio.ItemDurationSelector
import app.audio.ItemModifiedSelector
import app.audio.ItemNameSelector
import app.audio.MetadataArtistSelector
import app.audio.MetadataModifiedSelector
import app.audio.MetadataDurationSelector
import app.audio.MetadataSizeSelector
import app.audio.Sort
import app.audio.VirtualAudioDir
import app.audio.VirtualAudioFolder
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderCustom
import java.util.Date

class MediaStoreScanner(private val appContext: Context) {

    /**
     * The first extension that matches the end of the path, ignoring case, decides the result. A
     * file passes when it is larger than 512 bytes and either has no duration (0) or lasts at
     * least one second. For example, "a.MP3" at 2048 bytes and 0 ms passes, but at 500 ms it
     * fails.
     */
    fun isSupportedAudio(path: String, fileSize: Long, durationMs: Long): Boolean {
        AUDIO_EXTENSIONS.forEach { ex ->
            if (path.endsWith(ex, true)) {
                return fileSize > 512 && (durationMs == 0L || durationMs >= 1000)
            }
        }
        return false
    }

    fun addToFolder(
        folders: MutableMap<String, DirCounter>,
        rootPath: String,
        dirPath: String,
        filePath: String,
        durationMs: Long,
        modified: Date,
        relativeFilePath: String,
        pathSegments: List<String>
    ) {
        // A single segment means the file lies directly in dirPath, which then has no subfolder to
        // credit.
        if (pathSegments.size < 2) {
            return
        }
        val isFolder = pathSegments.size == 2
        val dirName = pathSegments.first()
        // rootPath must be a prefix of dirPath. With root "/sdcard/", dir "/sdcard/Music/" and
        // segments [Live, a.mp3], the key is "Music/Live" and the file counts in both the direct
        // and the path totals. With [Live, Disc1, a.mp3], only the path totals of "Music/Live"
        // grow.
        val relativeDir = dirPath.substring(rootPath.length)
        val key = relativeDir + dirName
        val counter = folders[key] ?: DirCounter(dirName, 0, 0L, 0, 0L, modified)
        // Only direct files move lastModified, and only forward: the later of the stored date and
        // the new date is kept.
        folders[key] = if (isFolder) {
            counter.copy(
                folderFileCount = counter.folderFileCount + 1,
                folderTotalDuration = counter.folderTotalDuration + durationMs,
                pathFileCount = counter.pathFileCount + 1,
                pathTotalDuration = counter.pathTotalDuration + durationMs,
                lastModified = if (modified.before(counter.lastModified)) counter.lastModified else modified
            )
        } else {
            counter.copy(
                pathFileCount = counter.pathFileCount + 1,
                pathTotalDuration = counter.pathTotalDuration + durationMs
            )
        }
    }

    fun getFolderSelection(
        folder: VirtualAudioFolder,
        rootPath: String?,
    ): Pair<String, Array<String>?>? {
        // Trimmed output is found by artist name or, on Q and later, by a relative_path containing
        // the package name. A rootPath narrows both by _data prefix. On Q with root "/sdcard/",
        // the arguments are [artist, "%<package>%", "/sdcard/%"], matching the three placeholders
        // in order.
        if (folder == VirtualAudioFolderCustom.Trimmed) {
            // Custom folder
            val artistName = appContext.getString(R.string.artist_name)
            val artistCheck = "artist LIKE ?"
            val rootCheck = "_data LIKE ?"
            // The OR is parenthesised so that the root filter applies to both alternatives.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && rootPath != null) {
                "($artistCheck OR relative_path LIKE ?) AND $rootCheck" to arrayOf(
                    artistName, "%${appContext.packageName}%", "$rootPath%"
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                "$artistCheck OR relative_path LIKE ?" to arrayOf(artistName, "%${appContext.packageName}%")
            } else if (rootPath != null) {
                "$artistCheck AND $rootCheck" to arrayOf(artistName, "$rootPath%")
            } else {
                artistCheck to arrayOf(artistName)
            }
        }
        // Other folders select rows whose flag column is non-zero, for example "is_music != 0 AND
        // _data LIKE ?" with ["/sdcard/%"]. A folder with no column on this device returns null.
        val column = getColumnName(folder) ?: return null
        return "$column != 0${if (rootPath != null) " AND _data LIKE ?" else ""}" to
                if (rootPath != null) arrayOf("$rootPath%") else null
    }

    fun addToVirtualFolder(
        virtualFolders: MutableMap<VirtualAudioFolder, DirCounter>,
        virtualFolder: VirtualAudioFolder,
        durationMs: Long,
        modified: Date,
        forFolder: Boolean
    ) {
        // The folder's name is used as the display name. The stored date only moves forward, and
        // unlike in addToFolder this applies to nested entries too.
        val counter = virtualFolders[virtualFolder] ?: DirCounter(virtualFolder.name, 0, 0L, 0, 0L, modified)
        val lastModified = if (modified.before(counter.lastModified)) counter.lastModified else modified
        virtualFolders[virtualFolder] = if (forFolder) {
            counter.copy(
                folderFileCount = counter.folderFileCount + 1,
                folderTotalDuration = counter.folderTotalDuration + durationMs,
                pathFileCount = counter.pathFileCount + 1,
                pathTotalDuration = counter.pathTotalDuration + durationMs,
                lastModified = lastModified
            )
        } else {
            counter.copy(
                pathFileCount = counter.pathFileCount + 1,
                pathTotalDuration = counter.pathTotalDuration + durationMs,
                lastModified = lastModified
            )
        }
    }

    /**
     * Ownership is a case-insensitive substring match, either of the artist against the app's
     * artist string or of the relative path against the package name. Before Q the path column is
     * absent, so only the artist counts.
     */
    fun isOwnedByApp(cursor: Cursor, indices: ColumnIndices): Boolean {
        val artistName = appContext.getString(R.string.artist_name)
        val name = cursor.getString(indices.artistColumn)
        val path = indices.relativePathColumn?.let { cursor.getString(it) }
        return name?.contains(artistName, true) == true ||
                path?.contains(appContext.packageName, true) == true
    }

    fun addToVirtualFolders(
        virtualFolders: MutableMap<VirtualAudioFolder, DirCounter>,
        cursor: Cursor,
        indices: ColumnIndices,
        durationMs: Long,
        forFolder: Boolean,
    ) {
        // DATE_MODIFIED is in seconds while Date takes milliseconds, so a stored 60 becomes 60000.
        val timestamp = Date(cursor.getLong(indices.dateModifiedColumn) * 1000L)
        VirtualAudioFolder.entries.forEach {
            // Without flag columns (non-root queries), only Trimmed can match. A missing or zero
            // flag means the row is not in that folder.
            val inFolder = if (it == VirtualAudioFolderCustom.Trimmed) {
                isOwnedByApp(cursor, indices)
            } else indices.virtualFolderColumns?.get(it)?.run {
                cursor.getInt(this) != 0
            } == true
            if (inFolder) {
                addToVirtualFolder(
                    virtualFolders, it, durationMs, timestamp, forFolder || it == VirtualAudioFolderCustom.Trimmed
                )
            }
        }
    }

    /**
     * The defaults read the path from the cursor and take the text after the last '/'. A path
     * without '/' gives an empty name, and the row is rejected.
     */
    fun createAudioFile(
        cursor: Cursor,
        indices: ColumnIndices,
        durationMs: Long,
        fileSize: Long,
        filePath: String? = cursor.getString(indices.dataColumn),
        fileName: String? = filePath?.substringAfterLast('/', "")
    ): AudioFile? {
        // Extension, size and duration are checked on the name before any further column is read.
        return if (filePath != null && !fileName.isNullOrEmpty() && isSupportedAudio(fileName, fileSize, durationMs)) {
            val id = cursor.getLong(indices.idColumn)
            val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
            val albumId = cursor.getLong(indices.albumIdColumn)
            // An artist or title that is blank, or that contains "unknown" in any case (such as
            // "<unknown>"), becomes null.
            val artist = cursor.getString(indices.artistColumn)
                .let { str ->
                    str?.takeIf { !it.contains(UNKNOWN, true) && it.isNotBlank() }
                }
            val title = cursor.getString(indices.titleColumn)
                .let { str ->
                    str?.takeIf { !it.contains(UNKNOWN, true) && it.isNotBlank() }
                }
            val displayName = cursor.getString(indices.displayNameColumn).let { str ->
                str?.takeIf { it.isNotBlank() }
            }
            val timestamp = Date(cursor.getLong(indices.dateModifiedColumn) * 1000L)
            val metadata = AudioFile.Metadata(
                id, albumId, artist, title, displayName, durationMs, timestamp, fileSize
            )
            AudioFile(filePath, fileName, uri, metadata)
        } else null
    }

    /**
     * RELATIVE_PATH is requested on Q and later. aggregate adds the flag columns, which
     * ColumnIndices needs when it is built with isRoot.
     */
    fun getColumnNames(aggregate: Boolean): Array<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && aggregate -> {
                getColumnsWithPath()
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                getBaseColumnsWithPath()
            }

            aggregate -> {
                getColumns()
            }

            else -> {
                getBaseColumns()
            }
        }
    }

    fun buildSortedResult(
        virtualFolders: MutableMap<VirtualAudioFolder, DirCounter>,
        folders: MutableMap<String, DirCounter>,
        files: Collection<AudioFile>,
        aggregate: Boolean,
        sort: Sort
    ): AudioContent {
        // Virtual folders appear only for aggregate queries. Files and folders are sorted with the
        // same Sort.
        val sortedVirtualFolders = if (aggregate) {
            virtualFolders.mapTo(mutableListOf()) {
                VirtualAudioDir(
                    it.key,
                    it.value.dirName,
                    it.value.folderFileCount,
                    it.value.folderTotalDuration,
                    it.value.pathFileCount,
                    it.value.pathTotalDuration,
                    it.value.lastModified
                )
            }.sort(sort)
        } else emptyList()
        val sortedFolders = folders.mapTo(mutableListOf()) {
            AudioDir(
                it.key,
                it.value.dirName,
                it.value.folderFileCount,
                it.value.folderTotalDuration,
                it.value.pathFileCount,
                it.value.pathTotalDuration,
                it.value.lastModified
            )
        }.sort(sort)
        val sortedFiles = files.sort(sort)
        return AudioContent(sortedVirtualFolders, sortedFolders, sortedFiles)
    }

    companion object {
        private const val UNKNOWN = "unknown"
        /**
         * These are matched with endsWith and no dot, so a name only has to end with these
         * letters.
         */
        private val AUDIO_EXTENSIONS: Array<out String> = arrayOf(
            "mp3",
            "wav",
            "3gpp",
            "3gp",
            "amr",
            "aac",
            "m4a",
            "ogg",
        )
    }
}

// Folders have no artist or size, so those orders leave them unsorted.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> Iterable<T>.sort(sort: Sort): List<T> {
    // T is reified, so its class is checked at run time. A subtype of AudioItem uses the Item
    // selectors, and any other type uses the file and metadata selectors.
    val selector = if (AudioItem::class.java.isAssignableFrom(T::class.java)) {
        (when (sort.sortBy) {
            SortBy.Name -> ItemNameSelector
            SortBy.Modified -> ItemModifiedSelector
            SortBy.Artist, SortBy.Size -> null
            SortBy.Duration -> ItemDurationSelector
        }) as ((T) -> Comparable<*>?)?
    } else {
        (when (sort.sortBy) {
            SortBy.Name -> AudioFileNameSelector
            SortBy.Modified -> MetadataModifiedSelector
            SortBy.Artist -> MetadataArtistSelector
            SortBy.Duration -> MetadataDurationSelector
            SortBy.Size -> MetadataSizeSelector
        }) as (T) -> Comparable<*>?
    }
    // A null selector keeps the input order, copied into a list.
    return if (selector == null) {
        toList()
    } else {
        sortedWith(
            when (sort.sortDirection) {
                SortDirection.Ascending -> AscendingComparator(selector)
                SortDirection.Descending -> DescendingComparator(selector)
            }
        )
    }
}
