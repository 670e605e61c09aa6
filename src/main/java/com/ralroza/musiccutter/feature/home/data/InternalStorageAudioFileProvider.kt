/*
 * Reads audio rows for external storage from the media store and turns them into folder listings,
 * file lists and virtual folders, ordered by the stored sort setting. Each public suspend function
 * switches to the IO dispatcher, reads the sort and calls one of two query routines.
 * queryAudioContent filters rows by path prefix, checks each with the scanner and passes folder
 * counters and files to scanner.buildSortedResult. queryFolderFiles fetches one virtual folder's
 * files using a scanner-built selection and sorts them itself.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import app.audio.AscendingComparator
import app.audio.AudioContent
import app.audio.AudioFile
import app.audio.AudioItem
import app.audio.DescendingComparator
import app.audio.MetadataArtistSelector
import app.audio.MetadataDurationSelector
import app.audio.MetadataModifiedSelector
import app.audio.AudioFileNameSelector
import app.audio.MetadataSizeSelector
import app.audio.ItemDurationSelector
import app.audio.ItemModifiedSelector
import app.audio.ItemNameSelector
import app.audio.Sort
import app.audio.SortRepository
import app.audio.VirtualAudioFolder
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InternalStorageAudioFileProvider(
    private val appContext: Context,
    private val configStore: SortRepository,
    private val scanner: MediaStoreScanner
) {

    suspend fun getAudioContent(relativePath: String?): AudioContent {
        return withContext(Dispatchers.IO) {
            // A null path means the storage root seen as a whole: virtual folders are built and
            // files at every depth are listed, not only direct children.
            val aggregateAudioFiles = relativePath == null
            val sort = configStore.getSort()
            queryAudioContent(
                context = appContext,
                relativePath = relativePath,
                aggregateAudioFiles = aggregateAudioFiles,
                sort = sort
            )
        }
    }

    private fun queryAudioContent(
        context: Context,
        relativePath: String?,
        aggregateAudioFiles: Boolean,
        sort: Sort
    ): AudioContent {
        // parentPath always ends in '/', so the prefix check below matches only entries inside the
        // folder. For example, "Music" gives "<root>Music/", which does not match
        // "<root>Music2/song.mp3".
        val parentPath = if (relativePath == null) externalRoot
        else "$externalRoot$relativePath/"

        val rawFolderMap = mutableMapOf<String, DirCounter>()
        val rawVirtualFolderMap = mutableMapOf<VirtualAudioFolder, DirCounter>()
        val audioFileMap = mutableMapOf<String, AudioFile>()
        // The trailing % makes a prefix LIKE on _data. LIKE also treats '_' and '%' in folder
        // names as wildcards, so the startsWith check in the loop filters each row again against
        // the literal prefix.
        val selectionArgs = arrayOf("$parentPath%")

        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            scanner.getColumnNames(aggregateAudioFiles),
            "_data LIKE ?",
            selectionArgs,
            null
        )?.use { cursor ->
            val columnIndices = ColumnIndices(cursor, aggregateAudioFiles)
            while (cursor.moveToNext()) {
                val fullPath = cursor.getString(columnIndices.dataColumn) ?: continue
                // Skips repeated paths that already have a file entry, and drops rows the LIKE
                // pattern let through that lie outside the folder.
                if (audioFileMap.contains(fullPath) || !fullPath.startsWith(parentPath)) continue
                val relativePathInFolder = fullPath.substring(parentPath.length)
                // Example: with parentPath "<root>Music/", "<root>Music/Rock/a.mp3" gives
                // "Rock/a.mp3" and pathSplit ["Rock", "a.mp3"]. Size 1 is a direct child and size
                // 2 is one folder level down.
                val pathSplit = relativePathInFolder.split('/')
                val name = pathSplit.lastOrNull() ?: continue
                val size = cursor.getLong(columnIndices.sizeColumn)
                val duration = cursor.getLong(columnIndices.durationColumn)
                // Rows that fail the scanner's name, size and duration check count toward neither
                // folders nor files.
                if (!scanner.isSupportedAudio(name, size, duration)) continue

                if (aggregateAudioFiles) {
                    // The last argument is true only for files exactly one folder below
                    // parentPath, which is the root here.
                    scanner.addToVirtualFolders(
                        rawVirtualFolderMap,
                        cursor,
                        columnIndices,
                        duration,
                        pathSplit.size == 2
                    )
                }

                // The media store gives the modification time in seconds, so it is multiplied by
                // 1000 for Date's milliseconds.
                val dateModified = Date(cursor.getLong(columnIndices.dateModifiedColumn) * 1000)

                scanner.addToFolder(
                    rawFolderMap,
                    externalRoot,
                    parentPath,
                    fullPath,
                    duration,
                    dateModified,
                    relativePathInFolder,
                    pathSplit
                )

                // Outside aggregate mode only direct children become file entries, and deeper
                // files appear only through the folder counters from addToFolder.
                if (aggregateAudioFiles || pathSplit.size == 1) {
                    val audioFile = scanner.createAudioFile(
                        cursor,
                        columnIndices,
                        duration,
                        size,
                        fullPath,
                        name
                    )
                    // An entry exists only when createAudioFile returns one. Its path then makes
                    // the contains check skip later rows with the same path.
                    if (audioFile != null) audioFileMap[fullPath] = audioFile
                }
            }
        }
        return scanner.buildSortedResult(
            rawVirtualFolderMap,
            rawFolderMap,
            audioFileMap.values,
            aggregateAudioFiles,
            sort
        )
    }

    /**
     * Works like getAudioContent but never aggregates, so a null path lists only the root's direct
     * files and subfolders, without virtual folders.
     */
    suspend fun getDirectoryContent(relativePath: String?): AudioContent {
        return withContext(Dispatchers.IO) {
            val sort = configStore.getSort()
            queryAudioContent(
                context = appContext,
                relativePath = relativePath,
                aggregateAudioFiles = false,
                sort = sort
            )
        }
    }

    suspend fun getVirtualAudioFiles(folder: VirtualAudioFolder): List<AudioFile> = withContext(Dispatchers.IO) {
        val sort = configStore.getSort()
        queryFolderFiles(
            context = appContext,
            folder = folder,
            sort = sort
        )
    }

    private fun queryFolderFiles(
        context: Context,
        folder: VirtualAudioFolder,
        sort: Sort
    ): List<AudioFile> {
        val list = mutableListOf<AudioFile>()
        // A null selection from the scanner returns an empty list without querying.
        val selection = scanner.getFolderSelection(folder, externalRoot) ?: return emptyList()

        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            scanner.getColumnNames(aggregate = false),
            selection.first,
            selection.second,
            null
        )?.use { cursor ->
            val columnIndices = ColumnIndices(cursor, isRoot = false)
            while (cursor.moveToNext()) {
                val size = cursor.getLong(columnIndices.sizeColumn)
                val duration = cursor.getLong(columnIndices.durationColumn)
                val audioFile = scanner.createAudioFile(
                    cursor,
                    columnIndices,
                    duration,
                    size
                ) ?: continue
                list.add(audioFile)
            }
        }
        // Generic item selectors have no artist or size key; file selectors cover every sort key
        val selector = if (AudioItem::class.java.isAssignableFrom(AudioFile::class.java)) {
            when (sort.sortBy) {
                SortBy.Name -> ItemNameSelector
                SortBy.Modified -> ItemModifiedSelector
                // These keys get no selector, so the list keeps the order the cursor returned.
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
        return if (selector == null) list.toList() else {
            // Both comparators wrap the same selector. sortedWith returns a new list, so the
            // unsorted list is not changed.
            val comparator = when (sort.sortDirection) {
                SortDirection.Ascending -> AscendingComparator(selector)
                SortDirection.Descending -> DescendingComparator(selector)
            }
            list.sortedWith(comparator)
        }
    }

    companion object {
        /**
         * As a getter it reads the external storage path on every use. The trailing slash lets
         * relative paths be appended directly, and it keeps the prefix match aligned to whole
         * folder names.
         */
        private val externalRoot get() = "${Environment.getExternalStorageDirectory().absolutePath}/"
    }
}
