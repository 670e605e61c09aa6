/*
 * Fills in audio that the media index missed by listing the matching directory on external storage
 * and then sorting the merged lists again. supplement resolves the relative path against the
 * storage root and lists its direct children. It adds unknown subfolders (except "Android") that
 * hold at least one qualifying audio file, and audio files whose paths are not already listed.
 * Files of 512 bytes or less never count. The sort setting from SortRepository is read only when
 * something was added; if the directory can't be listed or nothing new turns up, the given content
 * is returned as is.
 */
package com.ralroza.musiccutter.feature.home.data

import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.internal.StabilityInferred
import app.audio.AscendingComparator
import app.audio.AudioContent
import app.audio.AudioDir
import app.audio.AudioFile
import app.audio.AudioFileNameSelector
import app.audio.AudioItem
import app.audio.DescendingComparator
import app.audio.ItemDurationSelector
import app.audio.ItemModifiedSelector
import app.audio.ItemNameSelector
import app.audio.MetadataArtistSelector
import app.audio.MetadataDurationSelector
import app.audio.MetadataModifiedSelector
import app.audio.MetadataSizeSelector
import app.audio.SortRepository
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adds audio files and folders found directly on the file system to content
 * that the media index did not list.
 *
 * @param configStore Sort configuration used to sort supplemented entries.
 */
internal class FileSystemAudioSupplement(
    private val configStore: SortRepository,
) {
    suspend fun supplement(
        relativePath: String?,
        content: AudioContent,
    ) = withContext(Dispatchers.IO) {
        // A null relativePath means the storage root itself; "Music" resolves to the root followed
        // by "Music/".
        val physicalPath = relativePath?.let { storageRoot + "$it/" } ?: storageRoot
        val physicalDir = File(physicalPath)
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // supplemented.
        val fileChildren = physicalDir.listFiles() ?: return@withContext content

        // Known folders are matched by name, but known files are matched by full path.
        val knownDirectoryNames = content.childDirs.mapTo(HashSet()) { directory ->
            directory.name
        }
        val knownFilePaths = content.audioFiles.mapTo(HashSet()) { file -> file.path }

        val fallbackDirectories = mutableListOf<AudioDir>()
        val fallbackFiles = mutableListOf<AudioFile>()

        fileChildren.forEach { child ->
            if (child.isDirectory) {
                // summarizeFolder looks only one level down, so a folder whose audio sits only in
                // nested subfolders has a count of 0 and is left out.
                if (child.name != "Android" && child.name !in knownDirectoryNames) {
                    val stats = summarizeFolder(child)
                    if (stats != null && stats.count != 0) {
                        // Durations are not read from disk, so both duration fields are 0. The one
                        // count fills both count fields, and the date is the newest qualifying
                        // file's modification time.
                        fallbackDirectories.add(
                            AudioDir(
                                relativePath = relativePath?.let { "$it/${child.name}" } ?: child.name,
                                name = child.name,
                                audioFileCount = stats.count,
                                totalAudioDurationMs = 0L,
                                pathAudioFileCount = stats.count,
                                pathTotalAudioDurationMs = 0L,
                                lastModified = Date(stats.lastModified),
                            )
                        )
                    }
                }
            } else if (
                isAudioFile(child.name) &&
                child.path !in knownFilePaths
            ) {
                val length = child.length()
                // The check is strictly greater, so a file of exactly 512 bytes is dropped.
                if (length > STALE_EMPTY_FILE_SIZE) {
                    fallbackFiles.add(child.toAudioFile(length))
                }
            }
        }

        // Returning here skips reading the sort setting and copying the content.
        if (fallbackDirectories.isEmpty() && fallbackFiles.isEmpty()) {
            return@withContext content
        }

        val sort = configStore.getSort()
        val directChildren = content.childDirs + fallbackDirectories
        // Directories are only sorted by item properties; other keys keep the merged order.
        @Suppress("UNCHECKED_CAST")
        val directorySelector = if (AudioItem::class.java.isAssignableFrom(AudioDir::class.java)) {
            when (sort.sortBy) {
                SortBy.Name -> ItemNameSelector
                SortBy.Modified -> ItemModifiedSelector
                SortBy.Artist, SortBy.Size -> null
                SortBy.Duration -> ItemDurationSelector
            } as ((AudioDir) -> Comparable<*>?)?
        } else {
            null
        }
        val sortedDirectories = if (directorySelector == null) {
            directChildren.toList()
        } else {
            directChildren.sortedWith(
                when (sort.sortDirection) {
                    SortDirection.Ascending -> AscendingComparator(directorySelector)
                    SortDirection.Descending -> DescendingComparator(directorySelector)
                }
            )
        }

        val files = content.audioFiles + fallbackFiles
        @Suppress("UNCHECKED_CAST")
        val fileSelector = if (AudioItem::class.java.isAssignableFrom(AudioFile::class.java)) {
            when (sort.sortBy) {
                SortBy.Name -> ItemNameSelector
                SortBy.Modified -> ItemModifiedSelector
                SortBy.Artist, SortBy.Size -> null
                SortBy.Duration -> ItemDurationSelector
            } as ((AudioFile) -> Comparable<*>?)?
        } else {
            when (sort.sortBy) {
                SortBy.Name -> AudioFileNameSelector
                SortBy.Modified -> MetadataModifiedSelector
                SortBy.Artist -> MetadataArtistSelector
                SortBy.Duration -> MetadataDurationSelector
                SortBy.Size -> MetadataSizeSelector
            } as (AudioFile) -> Comparable<*>?
        }
        val sortedFiles = if (fileSelector == null) {
            files.toList()
        } else {
            files.sortedWith(
                when (sort.sortDirection) {
                    SortDirection.Ascending -> AscendingComparator(fileSelector)
                    SortDirection.Descending -> DescendingComparator(fileSelector)
                }
            )
        }

        // Only the two lists change; every other field of the content is kept.
        content.copy(childDirs = sortedDirectories, audioFiles = sortedFiles)
    }

    /**
     * Counts the non-directory audio files larger than 512 bytes directly inside the folder and
     * keeps their newest modification time, which stays 0 when none qualify. Returns null when the
     * folder can't be listed.
     */
    private fun summarizeFolder(directory: File): AudioFolderStats? {
        val children = directory.listFiles() ?: return null
        var count = 0
        var lastModified = 0L

        children.forEach { child ->
            if (
                !child.isDirectory &&
                isAudioFile(child.name) &&
                child.length() > STALE_EMPTY_FILE_SIZE
            ) {
                count++
                lastModified = maxOf(lastModified, child.lastModified())
            }
        }

        return AudioFolderStats(count = count, lastModified = lastModified)
    }

    /**
     * The URI uses the file scheme. The modification date comes from the file, and the size is the
     * length the caller already read.
     */
    private fun File.toAudioFile(size: Long): AudioFile {
        return AudioFile(
            path = path,
            name = name,
            uri = Uri.fromFile(this),
            metadata = AudioFile.Metadata(-1L, -1L, null, null, name, 0L, Date(lastModified()), size),
        )
    }

    internal class AudioFolderStats(
        var count: Int,
        var lastModified: Long,
    )

    private companion object {
        /**
         * Size limit in bytes, used both for top-level files and for files counted inside folders.
         */
        private const val STALE_EMPTY_FILE_SIZE = 512L
        /**
         * This is a getter, so the path is read again on each access. The trailing slash lets
         * relative paths be appended directly.
         */
        private val storageRoot: String get() =
            Environment.getExternalStorageDirectory().absolutePath + "/"
        private val audioExtensions = arrayOf(
            "mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"
        )

        /**
         * Compares only the end of the name, ignoring case, so "song.M4A" matches.
         */
        private fun isAudioFile(name: String): Boolean {
            for (extension in audioExtensions) {
                if (name.endsWith(extension, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }
    }
}
