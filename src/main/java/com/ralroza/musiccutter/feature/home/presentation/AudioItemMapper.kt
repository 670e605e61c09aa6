/*
 * Turns domain audio entries into display items that carry formatted duration, date and size
 * strings. The three list mappers share one path: convert each entry, order the results with the
 * generic sorted using the caller's Sort, then freeze them as an ImmutableList. The name helpers
 * give one display name for any home list row, and that name is also the Name sort key for
 * directories. coverImageUri and the two format functions produce the derived strings and URIs the
 * items hold.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.content.ContentUris
import android.net.Uri
import app.audio.AudioDir
import app.audio.AudioFile
import app.audio.Sort
import app.audio.VirtualAudioDir
import com.ralroza.musiccutter.feature.home.domain.SortBy
import com.ralroza.musiccutter.feature.home.domain.SortDirection
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import java.text.SimpleDateFormat

fun List<AudioFile>.mapAudioFiles(formatter: SimpleDateFormat, sort: Sort): ImmutableList<AudioFileItem> {
    return this
        .map { it.toAudioFileItem(formatter) }
        .sorted(sort)
        .toImmutableList()
}

fun List<VirtualAudioDir>.mapVirtualFolders(
    formatter: SimpleDateFormat,
    sort: Sort
): ImmutableList<VirtualAudioDirItem> {
    return this
        .map { it.toVirtualFolderItem(formatter) }
        .sorted(sort)
        .toImmutableList()
}

fun List<AudioDir>.mapChildDirs(
    formatter: SimpleDateFormat,
    sort: Sort
): ImmutableList<AudioDirItem> {
    return this
        .map { it.toChildDirItem(formatter) }
        .sorted(sort)
        .toImmutableList()
}

/**
 * The original AudioFile is kept inside the item, so sorting can still read raw metadata such as
 * sizeInBytes rather than the formatted strings.
 */
fun AudioFile.toAudioFileItem(formatter: SimpleDateFormat): AudioFileItem {
    return AudioFileItem(
        audioFile = this,
        coverImageUri = this.coverImageUri(),
        duration = formatDuration(this.metadata.durationMs),
        lastModified = formatter.format(this.metadata.lastModified),
        size = formatSize(this.metadata.sizeInBytes)
    )
}

fun VirtualAudioDir.toVirtualFolderItem(formatter: SimpleDateFormat): VirtualAudioDirItem {
    return VirtualAudioDirItem(
        dir = this,
        audioFileCount = this.audioFileCount,
        totalAudioDuration = formatDuration(this.totalAudioDurationMs),
        pathAudioFileCount = this.pathAudioFileCount,
        pathTotalAudioDuration = formatDuration(this.pathTotalAudioDurationMs),
        lastModified = formatter.format(this.lastModified),
    )
}

fun AudioDir.toChildDirItem(formatter: SimpleDateFormat): AudioDirItem {
    return AudioDirItem(
        dir = this,
        audioFileCount = this.audioFileCount,
        totalAudioDuration = formatDuration(this.totalAudioDurationMs),
        pathAudioFileCount = this.pathAudioFileCount,
        pathTotalAudioDuration = formatDuration(this.pathTotalAudioDurationMs),
        lastModified = formatter.format(this.lastModified),
    )
}

/**
 * The when has no else branch, so adding a DirectoryItem subtype makes this stop compiling until a
 * branch is added. The same holds for the when blocks in sorted.
 */
fun getItemName(item: DirectoryItem): String {
    return when (item) {
        is AudioDirItem -> item.dir.name
        is VirtualAudioDirItem -> item.dir.name
    }
}

fun getContentName(item: HomeListItem): String {
    return when (item) {
        is DirectoryItem -> getItemName(item)
        is AudioFileItem -> item.contentName
    }
}

// Directories and audio files are sorted by different keys; sorting keys a directory lacks leave the order unchanged.
@Suppress("UNCHECKED_CAST")
internal inline fun <reified T : HomeListItem> List<T>.sorted(sort: Sort): List<T> {
    // T is reified so its class can be tested here. Any T that is DirectoryItem or one of its
    // subtypes takes the directory selectors. Every other T takes the audio file selectors.
    val selector = if (DirectoryItem::class.java.isAssignableFrom(T::class.java)) {
        when (sort.sortBy) {
            SortBy.Name -> { item: DirectoryItem -> getItemName(item) }
            SortBy.Modified -> { item: DirectoryItem ->
                when (item) {
                    is AudioDirItem -> item.dir.lastModified
                    is VirtualAudioDirItem -> item.dir.lastModified
                }
            }
            SortBy.Artist -> null
            SortBy.Duration -> { item: DirectoryItem ->
                when (item) {
                    is AudioDirItem -> item.dir.totalAudioDurationMs
                    is VirtualAudioDirItem -> item.dir.totalAudioDurationMs
                }
            }
            SortBy.Size -> null
        }
    } else {
        when (sort.sortBy) {
            SortBy.Name -> { item: AudioFileItem -> item.contentName }
            SortBy.Modified -> { item: AudioFileItem -> item.audioFile.metadata.lastModified }
            SortBy.Artist -> { item: AudioFileItem -> item.audioFile.metadata.artist }
            SortBy.Duration -> { item: AudioFileItem -> item.audioFile.metadata.durationMs }
            SortBy.Size -> { item: AudioFileItem -> item.audioFile.metadata.sizeInBytes }
        }
    } as ((T) -> Comparable<*>?)?
    return if (selector == null)
        // A new list in the original order is returned, so callers get the same List type whether
        // or not a key applies.
        this.toList()
    else when (sort.sortDirection) {
        // sortedWith is stable, so items with equal keys keep their input order. compareBy places
        // null keys first when ascending, and compareByDescending places them last.
        SortDirection.Ascending -> sortedWith(compareBy(selector))
        SortDirection.Descending -> sortedWith(compareByDescending(selector))
    }
}

fun AudioFile.coverImageUri(): Uri? {
    // An albumId of zero or below gives no cover URI. A positive id such as 3 is appended as the
    // last path segment of the album art URI.
    return if (metadata.albumId > 0) {
        ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"),
            metadata.albumId
        )
    } else null
}

/**
 * Values of zero or less give "0". Values under one second give milliseconds, for example 180
 * becomes "00:00.180". Otherwise milliseconds are dropped and minutes never roll into hours:
 * 125000 gives 125 s, which is 2 min 5 s, shown as "02:05", and 3725000 gives "62:05".
 */
fun formatDuration(durationMs: Long): String {
    if (durationMs <= 0) return "0"
    if (durationMs < 1000) return "00:00.${durationMs.toString().padStart(3, '0')}"
    val seconds = durationMs / 1000
    val minutes = seconds / 60
    val secondsLeft = seconds % 60
    return "${
        if (minutes < 10) {
            "0$minutes"
        } else "$minutes"
    }:${if (secondsLeft < 10) "0$secondsLeft" else "$secondsLeft"}"
}

/**
 * Binary units, 1024 per step. For example, 5000000 bytes is 4882.8 KB, which reaches 1024, so it
 * shows as "4.77 MB". 500 bytes shows as "0.49 KB". String.format uses the default locale, so the
 * decimal separator can be a comma.
 */
fun formatSize(sizeInBytes: Long): String {
    val kb = sizeInBytes / 1024.0
    return if (kb >= 1024) {
        val mb = kb / 1024
        String.format("%.2f MB", mb)
    } else {
        String.format("%.2f KB", kb)
    }
}
