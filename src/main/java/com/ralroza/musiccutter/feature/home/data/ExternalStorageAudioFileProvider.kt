/*
 * Lists audio tracks that MediaStore reports on storage volumes other than the primary one, for
 * folder browsing and for virtual folders such as Artist or Album. The volume list is built on
 * first use and then cached; each entry pairs a content URI with a root path derived from the
 * `_data` column. Folder queries run a `_data LIKE` prefix query on every volume and merge the
 * rows into maps shared across volumes, then hand them to scanner to sort. Each public suspend
 * function switches to Dispatchers.IO and reads the sort settings from configStore on every call.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.audio.AudioContent
import app.audio.AudioFile
import app.audio.AudioItem
import app.audio.AscendingComparator
import app.audio.DescendingComparator
import app.audio.SortRepository
import app.audio.Sort
import app.audio.VirtualAudioFolder
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExternalStorageAudioFileProvider(
    private val appContext: Context,
    private val configStore: SortRepository,
    private val scanner: MediaStoreScanner,
) {
    /**
     * contentUri is the URI that gets queried, and rootPath is the volume root with a trailing
     * slash. Below API 29, several entries can share EXTERNAL_CONTENT_URI and differ only by
     * rootPath.
     */
    private data class DirVolume(val contentUri: Uri, val rootPath: String)

    private companion object {
        // Derives the storage root from a file's own `_data` path.
        private fun storageRootOf(dataPath: String): String? {
            // dataPath: /storage/<volumeId>/<topDir>/...
            val parts = dataPath.split('/')
            // The path starts with '/', so parts[0] is empty. For example,
            // "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/", and
            // "/storage/SD01/a.mp3" gives "/storage/SD01/".
            if (parts.size >= 4 && parts[1] == "storage") {
                return if (parts[2] == "emulated") "/storage/emulated/" + parts[3] + "/"
                else "/storage/" + parts[2] + "/"
            }
            // "/mnt/media_rw/SD01/x.mp3" maps to "/storage/SD01/", the same form the /storage
            // branch produces.
            if (parts.size >= 4 && parts[1] == "mnt" && parts[2] == "media_rw") {
                return "/storage/" + parts[3] + "/"
            }
            // Paths in any other layout yield null, and callers skip those rows.
            return null
        }

    }

    // Cached: the volume scan only runs once.
    private val volumes: List<DirVolume> by lazy { findVolumes() }

    // Collects the set of storage roots reported by the `_data` column of a query on the given URI.
    private fun queryRootPaths(uri: Uri): Set<String> {
        // The LinkedHashSet keeps the first-seen order and holds each root once, however many
        // tracks share it.
        val roots = LinkedHashSet<String>()
        // A null cursor or a missing `_data` column leaves the set empty.
        appContext.contentResolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)?.use { c ->
            val dataCol = c.getColumnIndex(MediaStore.Audio.Media.DATA).takeIf { it >= 0 } ?: return@use
            while (c.moveToNext()) {
                val data = c.getString(dataCol) ?: continue
                storageRootOf(data)?.let(roots::add)
            }
        }
        return roots
    }

    // Gathers folders, virtual folders and files below the given directory on every secondary
    // volume; files are keyed by path so they are deduped across volumes.
    private fun getFolderContent(
        currentDirectory: String?,
        isRootDirectory: Boolean,
        sort: Sort
    ): AudioContent {
        // These maps are shared by all volumes, so each volume adds to the same entries and
        // insertion order follows volume order.
        val folders = linkedMapOf<String, DirCounter>()
        val virtualFolders = linkedMapOf<VirtualAudioFolder, DirCounter>()
        val files = linkedMapOf<String, AudioFile>() // path -> AudioFile (deduped across roots)
        volumes.forEach { v ->
            collectFolderEntries(appContext, v, currentDirectory, isRootDirectory, folders, virtualFolders, files)
        }
        return scanner.buildSortedResult(
            virtualFolders, folders, files.values, isRootDirectory, sort
        )
    }

    /**
     * currentDirectory is relative to each volume root. Because isRootDirectory is false, only
     * files directly inside it become AudioFile entries.
     */
    suspend fun getDirectoryContent(currentDirectory: String?): AudioContent = withContext(Dispatchers.IO) {
        getFolderContent(currentDirectory, false, configStore.getSort())
    }

    suspend fun getRootContent(): AudioContent = withContext(Dispatchers.IO) {
        getFolderContent(currentDirectory = null, isRootDirectory = true, sort = configStore.getSort())
    }

    // Lists every audio track matching a virtual folder (Artist/Album/...) across the secondary
    // volumes, deduplicated by path and sorted by the stored sort settings.
    suspend fun getVirtualAudioFiles(folder: VirtualAudioFolder): List<AudioFile> = withContext(Dispatchers.IO) {
        // All volumes are gathered first, then duplicates are removed by path, keeping the first
        // occurrence in volume order and then cursor order.
        val sort = configStore.getSort()
        val all = ArrayList<AudioFile>()
        volumes.forEach { v -> addFilesFromFolder(appContext, v, folder, all) }

        val unique = HashSet<String>()
        val out = ArrayList<AudioFile>()
        all.forEach { if (unique.add(it.path)) out.add(it) }
        // When AudioFile is an AudioItem subtype, Artist and Size produce a null selector. The
        // other sort keys read name, lastModified or durationMs.
        val selector: (AudioFile.() -> Comparable<*>?)? = if (AudioItem::class.java.isAssignableFrom(AudioFile::class.java)) {
            when(sort.sortBy) {
                SortBy.Name -> { {name}}
                SortBy.Modified -> { {metadata.lastModified}}
                SortBy.Artist -> null
                SortBy.Duration -> { {metadata.durationMs} }
                SortBy.Size -> null
            }
        } else { when(sort.sortBy) {
            SortBy.Name -> { {name}}
            SortBy.Modified -> { {metadata.lastModified}}
            SortBy.Artist -> { { metadata.artist } }
            SortBy.Duration -> { {metadata.durationMs} }
            SortBy.Size -> { {metadata.sizeInBytes} }
        }}
        // With a null selector the list keeps its deduplicated order and is not sorted.
        if (selector == null) out.toList()
        else
            out.sortedWith(when(sort.sortDirection) {
                SortDirection.Ascending -> AscendingComparator(selector)
                SortDirection.Descending -> DescendingComparator(selector)
            })
    }


    /**
     * The first call triggers the volume scan on the IO dispatcher.
     */
    suspend fun hasSecondaryVolumes(): Boolean = withContext(Dispatchers.IO) {
        volumes.isNotEmpty()
    }

    private fun findVolumes(): List<DirVolume> {
        // The trailing slash matches the format of storageRootOf, for example
        // "/storage/emulated/0/", so the comparisons below compare like with like.
        val primaryPath = Environment.getExternalStorageDirectory().absolutePath + "/"
        val out = mutableListOf<DirVolume>()
        // On API 29 and above, each named volume other than the primary and internal ones is
        // queried through its own URI. Below that, every row of the single external URI is scanned
        // and each distinct non-primary root becomes an entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.getExternalVolumeNames(appContext).forEach { volumeName ->
                if (volumeName.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY, ignoreCase = true)
                    || volumeName.equals(MediaStore.VOLUME_INTERNAL, ignoreCase = true)) return@forEach
                val contentUri = MediaStore.Audio.Media.getContentUri(volumeName)
                // A volume with no audio rows, or with no row whose path can be parsed, is left
                // out.
                val root = queryRootPath(contentUri) ?: return@forEach
                if (!root.equals(primaryPath, ignoreCase = true)) out.add(DirVolume(contentUri, root))
            }
        } else out += queryRootPaths(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                .filter { !it.equals(primaryPath, ignoreCase = true) }
                .map { DirVolume(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it) }
        return out
    }

    // API 29+ helper: resolve a single volume's root from the first resolvable `_data` row.
    private fun queryRootPath(uri: Uri): String? =
        appContext.contentResolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), null, null, null)?.use { c ->
            val dataCol = c.getColumnIndex(MediaStore.Audio.Media.DATA).takeIf { it >= 0 } ?: return@use null
            // Returns at the first row that yields a root, passing over null or unrecognized
            // paths.
            while (c.moveToNext()) c.getString(dataCol)?.let { storageRootOf(it) }?.let { return@use it }
            null
        }

    private fun collectFolderEntries(
        context: Context,
        dirVolume: DirVolume,
        currentDirectory: String?,
        isRootDirectory: Boolean,
        folders: MutableMap<String, DirCounter>,
        virtualFolders: MutableMap<VirtualAudioFolder, DirCounter>,
        files: MutableMap<String, AudioFile>
    ) {
        // For example, root "/storage/SD01/" with currentDirectory "Music" gives
        // "/storage/SD01/Music/". A null currentDirectory gives the root itself.
        val prefix = currentDirectory?.let { dirVolume.rootPath + it + "/" } ?: dirVolume.rootPath
        context.contentResolver.query(
            dirVolume.contentUri, scanner.getColumnNames(aggregate = isRootDirectory), "${MediaStore.Audio.Media.DATA} LIKE ?", arrayOf("$prefix%"), null
        )?.use { c ->
            val cols = ColumnIndices(c, isRoot = isRootDirectory)
            while (c.moveToNext()) {
                val file = c.getString(cols.dataColumn) ?: continue
                // Only paths stored at the createAudioFile step are in files, so a track added
                // from an earlier volume is not counted into folders a second time.
                if (file in files) continue
                // SQLite LIKE ignores ASCII case and treats '%' and '_' as wildcards, so each row
                // is checked again with an exact prefix match.
                if (!file.startsWith(prefix)) continue
                val relative = file.substring(prefix.length)
                // "Rock/a.mp3" splits into ["Rock", "a.mp3"], which is one folder down. "a.mp3"
                // gives size 1, a direct child.
                val fileParts = relative.split('/')
                val fileName = fileParts.lastOrNull() ?: continue
                val duration = c.getLong(cols.durationColumn)
                if (!scanner.isSupportedAudio(fileName, c.getLong(cols.sizeColumn), duration)) continue
                // DATE_MODIFIED is in seconds, and Date expects milliseconds.
                val lastModified = Date(c.getLong(cols.dateModifiedColumn) * 1000)
                // forFolder is true only for a file exactly one folder below the prefix.
                if (isRootDirectory) scanner.addToVirtualFolders(virtualFolders, c, cols, duration, forFolder = fileParts.size == 2)
                scanner.addToFolder(folders, dirVolume.rootPath, prefix, filePath = file, duration, lastModified, relative, fileParts)
                // At the root every supported file is kept; elsewhere only direct children are
                // kept.
                if (isRootDirectory || fileParts.size == 1) {
                    scanner.createAudioFile(c, cols, duration, c.getLong(cols.sizeColumn), filePath = file, fileName = fileName)?.let { files[file] = it }
                }
            }
        }
    }

    private fun addFilesFromFolder(
        context: Context,
        dirVolume: DirVolume,
        folder: VirtualAudioFolder,
        out: MutableList<AudioFile>
    ) {
        // A null selection means this volume contributes nothing to the folder.
        val selection = scanner.getFolderSelection(folder, dirVolume.rootPath) ?: return
        val (sel, args) = selection
        context.contentResolver.query(dirVolume.contentUri, scanner.getColumnNames(aggregate = false), sel, args, null)?.use { c ->
                val cols = ColumnIndices(c, isRoot = false)
                while (c.moveToNext()) {
                    val duration = c.getLong(cols.durationColumn)
                    val size = c.getLong(cols.sizeColumn)
                    // Unlike collectFolderEntries, no filePath or fileName is passed, so scanner
                    // derives them from the cursor.
                    scanner.createAudioFile(c, cols, duration, size)?.let(out::add)
                }
            }

    }
}
