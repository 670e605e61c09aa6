/*
 * Serves audio file lists and folder contents, merging an internal-storage provider with an
 * external one when secondary volumes exist and using the internal provider alone otherwise. Both
 * read methods return a cached entry while the cache is fresh and store each freshly computed
 * result, so refresh only needs to invalidate the cache. In the merged case the two providers are
 * queried concurrently, their results are concatenated internal-first, deduplicated, and ordered
 * by the stored sort setting. Below the root, a leading storage label picks the provider; the
 * label is stripped before the call and added back to the returned child directories.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.Context
import app.audio.AscendingComparator
import app.audio.AudioContent
import app.audio.AudioDir
import app.audio.AudioFileNameSelector
import app.audio.AudioFile
import app.audio.AudioItem
import app.audio.AudioRepository
import app.audio.DescendingComparator
import app.audio.ItemDurationSelector
import app.audio.ItemModifiedSelector
import app.audio.ItemNameSelector
import app.audio.MetadataArtistSelector
import app.audio.MetadataDurationSelector
import app.audio.MetadataModifiedSelector
import app.audio.MetadataSizeSelector
import app.audio.Sort
import app.audio.SortRepository
import app.audio.VirtualAudioDir
import app.audio.VirtualAudioFolder
import com.ralroza.musiccutter.R
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.util.Date

internal class FullAudioFileProvider(
    private val appContext: Context,
    private val internalProvider: InternalStorageAudioFileProvider,
    private val externalProvider: ExternalStorageAudioFileProvider,
    private val fileSystemSupplement: FileSystemAudioSupplement,
    private val configStore: SortRepository,
    private val cache: AudioContentCache
) : AudioRepository {

    /**
     * Resolved from resources only on first use; each label is both a top-level path segment that
     * selects a provider and the name of a synthetic root directory.
     */
    private val internalLabelLazy = lazy { appContext.getString(R.string.internal_storage_label) }
    private val externalLabelLazy = lazy { appContext.getString(R.string.external_storage_label) }
    private val internalLabel get() = internalLabelLazy.value
    private val externalLabel get() = externalLabelLazy.value

    override suspend fun listAudioFiles(folder: VirtualAudioFolder): List<AudioFile> {
        // On a fresh cache with no entry for this folder, execution falls through to a new query.
        if (!cache.isStale()) {
            cache.getFiles(folder)?.let { return it }
        }
        // With internal storage only, the provider's list is returned in its own order, without
        // re-sorting here.
        val result = if (!externalProvider.hasSecondaryVolumes()) {
            internalProvider.getVirtualAudioFiles(folder)
        } else {
            coroutineScope {
                val internalDeferred = async { internalProvider.getVirtualAudioFiles(folder) }
                val externalDeferred = async { externalProvider.getVirtualAudioFiles(folder) }
                // Internal files come first, so the path filter below keeps the internal copy when
                // both providers report the same path.
                val merged = internalDeferred.await() + externalDeferred.await()
                val sort = configStore.getSort()
                val seen = mutableSetOf<String>()
                // Set.add returns false for a repeat, so paths [a, b, a] become [a, b].
                val unique = merged.filter { seen.add(it.path) }
                val selector = audioFileSelector(sort)
                // A null selector, as for Artist or Size when files are AudioItems, keeps the
                // deduplicated order.
                if (selector == null) {
                    unique.toList()
                } else {
                    unique.sortedWith(
                        when (sort.sortDirection) {
                            SortDirection.Ascending -> AscendingComparator(selector)
                            SortDirection.Descending -> DescendingComparator(selector)
                        }
                    )
                }
            }
        }
        // Results from a single provider are cached as well.
        cache.putFiles(folder, result)
        return result
    }

    override fun refresh() {
        cache.invalidate()
    }

    /**
     * A null relativePath means the root; any other path is routed by its first segment.
     */
    override suspend fun loadAudioContent(relativePath: String?): AudioContent {
        if (!cache.isStale()) {
            cache.getContent(relativePath)?.let { return it }
        }
        val result = if (!externalProvider.hasSecondaryVolumes()) {
            val local = internalProvider.getAudioContent(relativePath)
            // Only the root listing gets the file-system supplement; subdirectories come straight
            // from the internal provider.
            if (relativePath == null)
                fileSystemSupplement.supplement(relativePath, local)
            else
                local
        } else {
            val sort = configStore.getSort()
            when {
                relativePath == null -> combinedRoot(sort)
                // Requiring the slash stops a name that merely begins with the label from
                // matching: with label Internal, "Internal/Music" reaches the internal provider as
                // "Music", while "InternalX" falls to the last branch unchanged.
                relativePath == internalLabel || relativePath.startsWith("$internalLabel/") -> {
                    val relative = relativePath.stripLabelPrefix(internalLabel)
                    // The label is put back on the child paths, so opening a child later reaches
                    // this same branch.
                    internalProvider.getDirectoryContent(relative).prependLabel(internalLabel)
                }
                // This is checked after the internal label, so if both labels had the same text,
                // the internal provider would win.
                relativePath == externalLabel || relativePath.startsWith("$externalLabel/") -> {
                    val relative = relativePath.stripLabelPrefix(externalLabel)
                    externalProvider.getDirectoryContent(relative).prependLabel(externalLabel)
                }
                else -> internalProvider.getDirectoryContent(relativePath)
            }
        }
        // Stored under the original labelled path, including null.
        cache.cacheContent(relativePath, result)
        return result
    }

    private suspend fun combinedRoot(sort: Sort): AudioContent = coroutineScope {
        val internalDeferred = async { internalProvider.getAudioContent(null) }
        val externalDeferred = async { externalProvider.getRootContent() }
        val internal = internalDeferred.await()
        val external = externalDeferred.await()

        // Folders are merged before sorting, so a folder present on both volumes appears once,
        // with summed totals.
        val mergedFolders = mergeFolders(internal.virtualFolders, external.virtualFolders)
        val folderSelector = dirSelector(sort)
        val folders = if (folderSelector == null) {
            mergedFolders.toList()
        } else {
            mergedFolders.sortedWith(
                when (sort.sortDirection) {
                    SortDirection.Ascending -> AscendingComparator(folderSelector)
                    SortDirection.Descending -> DescendingComparator(folderSelector)
                }
            )
        }

        // As in listAudioFiles, the internal copy of a shared path is the one kept.
        val seen = mutableSetOf<String>()
        val uniqueFiles = (internal.audioFiles + external.audioFiles)
            .filter { seen.add(it.path) }
        val fileSelector = audioFileSelector(sort)
        val audioFiles = if (fileSelector == null) {
            uniqueFiles.toList()
        } else {
            uniqueFiles.sortedWith(
                when (sort.sortDirection) {
                    SortDirection.Ascending -> AscendingComparator(fileSelector)
                    SortDirection.Descending -> DescendingComparator(fileSelector)
                }
            )
        }

        // The two label directories are built from each provider's own root files before
        // deduplication, so a file present on both sides counts under both labels.
        AudioContent(
            virtualFolders = folders,
            childDirs = listOf(
                asDir(internalLabel, internal.audioFiles),
                asDir(externalLabel, external.audioFiles)
            ),
            audioFiles = audioFiles
        )
    }

    // Item selectors apply when the type is an AudioItem; otherwise files sort by their metadata.
    @Suppress("UNCHECKED_CAST")
    private fun audioFileSelector(sort: Sort): ((AudioFile) -> Comparable<*>?)? =
        if (AudioItem::class.java.isAssignableFrom(AudioFile::class.java)) {
            // The class check is made on the types, not on any instance, so every call takes the
            // same branch and only sortBy changes the result.
            when (sort.sortBy) {
                SortBy.Name -> ItemNameSelector
                SortBy.Modified -> ItemModifiedSelector
                // Null means the merged lists keep their order.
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

    // Folders are only sorted when they are AudioItems; otherwise their order is kept.
    @Suppress("UNCHECKED_CAST")
    private fun dirSelector(sort: Sort): ((VirtualAudioDir) -> Comparable<*>?)? =
        if (AudioItem::class.java.isAssignableFrom(VirtualAudioDir::class.java)) {
            when (sort.sortBy) {
                SortBy.Name -> ItemNameSelector
                SortBy.Modified -> ItemModifiedSelector
                SortBy.Artist, SortBy.Size -> null
                SortBy.Duration -> ItemDurationSelector
            } as ((VirtualAudioDir) -> Comparable<*>?)?
        } else {
            // With no selector, combinedRoot keeps the first-seen order from mergeFolders.
            null
        }

    private fun mergeFolders(first: List<VirtualAudioDir>, second: List<VirtualAudioDir>): List<VirtualAudioDir> {
        // LinkedHashMap keeps insertion order, so folders from the first list come before folders
        // found only in the second.
        val merged = LinkedHashMap<VirtualAudioFolder, VirtualAudioDir>()
        for (dir in first + second) {
            val existing = merged[dir.folder]
            // Entries with the same folder key are folded together: counts 3 and 2 become 5,
            // durations add the same way, and lastModified takes the later date, keeping the
            // existing one on a tie. A folder seen once is stored unchanged.
            merged[dir.folder] = existing?.copy(
                audioFileCount = existing.audioFileCount + dir.audioFileCount,
                totalAudioDurationMs = existing.totalAudioDurationMs + dir.totalAudioDurationMs,
                pathAudioFileCount = existing.pathAudioFileCount + dir.pathAudioFileCount,
                pathTotalAudioDurationMs = existing.pathTotalAudioDurationMs + dir.pathTotalAudioDurationMs,
                lastModified = if (existing.lastModified.before(dir.lastModified)) dir.lastModified else existing.lastModified
            ) ?: dir
        }
        return merged.values.toList()
    }

    /**
     * Reports scanning for as long as the cache is stale.
     */
    override fun isScanning(): Boolean = cache.isStale()

    /**
     * With label Internal, a child path Music/Rock becomes Internal/Music/Rock; all other fields
     * are copied unchanged.
     */
    private fun AudioContent.prependLabel(label: String): AudioContent =
        copy(childDirs = childDirs.map { it.copy(relativePath = "$label/${it.relativePath}") })

    /**
     * The direct totals and path totals are given the same values from the same files. An empty
     * list gives count 0, duration 0 and Date(0).
     */
    private fun asDir(label: String, files: List<AudioFile>): AudioDir = AudioDir(
        relativePath = label,
        name = label,
        audioFileCount = files.size,
        totalAudioDurationMs = files.sumOf { it.metadata.durationMs },
        pathAudioFileCount = files.size,
        pathTotalAudioDurationMs = files.sumOf { it.metadata.durationMs },
        lastModified = files.maxOfOrNull { it.metadata.lastModified } ?: Date(0)
    )

    /**
     * Removes only a leading label and one slash. A bare label, or a blank remainder, becomes null
     * before it is passed to the provider.
     */
    private fun String.stripLabelPrefix(label: String): String? =
        removePrefix(label).removePrefix("/").takeIf { it.isNotBlank() }
}
