/*
 * Reads MediaStore columns for one content uri into an AudioFile. extractAudioMetadata moves the
 * work to the IO dispatcher and turns the callback-based readAudioMetadata into a suspend result.
 * It gives null for a null uri or any thrown exception. normalizeTimestamp converts the modified
 * date to milliseconds, the unit Date expects.
 */
package com.ralroza.musiccutter.shared.presentation.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.audio.AudioFile
import java.util.Date
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging.Logger

suspend fun Context.extractAudioMetadata(uri: Uri?): AudioFile? {
    if (uri == null) return null
    return withContext(Dispatchers.IO) {
        // readAudioMetadata calls the callback synchronously, once on each normal path, so the
        // continuation is resumed a single time.
        suspendCancellableCoroutine<AudioFile?> {
            try {
                readAudioMetadata(uri) { result -> it.resume(result) }
            } catch (e: Exception) {
                Logger.e(e, "Audio recording extraction failed.")
                it.resume(null)
            }
        }
    }
}

fun Context.readAudioMetadata(audioUri: Uri, result: (AudioFile?) -> Unit) {
    // A null projection asks for all columns. A null cursor skips the use block and reports null
    // through the trailing elvis.
    val cursor: Cursor? = contentResolver.query(audioUri, null, null, null, null)
    cursor?.use {
        // Only the first row is read; an empty result is logged and reported as null.
        if (it.moveToFirst()) {
            // getColumnIndex returns -1 for an absent column. Each value then falls back: -1 for
            // ids, 0 for numbers, null for artist and title, and fixed text for name and path.
            val idColumn = it.getColumnIndex(MediaStore.Audio.Media._ID)
            val albumIdColumn = it.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
            val artistColumn = it.getColumnIndex(MediaStore.Audio.Media.ARTIST)
            val titleColumn = it.getColumnIndex(MediaStore.Audio.Media.TITLE)
            val durationColumn = it.getColumnIndex(MediaStore.Audio.Media.DURATION)
            val lastModifiedColumn = it.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)
            val sizeColumn = it.getColumnIndex(MediaStore.Audio.Media.SIZE)
            val nameColumn = it.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
            val pathColumn = it.getColumnIndex(MediaStore.Audio.Media.DATA)

            val id = if (idColumn != -1) it.getLong(idColumn) else -1L
            val albumId = if (albumIdColumn != -1) it.getLong(albumIdColumn) else -1L
            // Values that are null, blank or start with "unknown" in any letter case become null.
            val artist = if (artistColumn != -1) it.getString(artistColumn)
                ?.let { name -> if (name.startsWith("unknown", true) || name.isBlank()) null else name } else null
            val title = if (titleColumn != -1) it.getString(titleColumn) else null
            val duration = if (durationColumn != -1) it.getLong(durationColumn) else 0L
            // A missing modified date gives 0, which stays 0 and becomes the epoch in Date.
            val lastModified = normalizeTimestamp(if (lastModifiedColumn != -1) it.getLong(lastModifiedColumn) else 0L)
            val size = if (sizeColumn != -1) it.getLong(sizeColumn) else 0L
            val name = if (nameColumn != -1) it.getString(nameColumn) else "Unknown"
            val path = if (pathColumn != -1) it.getString(pathColumn) else "Path unavailable"

            val metadata =
                AudioFile.Metadata(id, albumId, artist, title, name, duration, Date(lastModified), size)

            result(AudioFile(path, name, audioUri, metadata))
        } else {
            Logger.error("Audio recording extract failed: No data found for URI $audioUri")
            result(null)
        }
    } ?: result(null)
}

// Turns a MediaStore date in seconds into milliseconds; larger values are taken as milliseconds already.
fun normalizeTimestamp(mediaStoreTimestamp: Long): Long {
    // Example: 1,000 is below the limit, so it becomes 1,000,000. 12,000,000,000 is above it and
    // is returned unchanged.
    return if (mediaStoreTimestamp == 0L) 0L
    else if (mediaStoreTimestamp > 9_999_999_999L) mediaStoreTimestamp
    else mediaStoreTimestamp * 1000L
}
