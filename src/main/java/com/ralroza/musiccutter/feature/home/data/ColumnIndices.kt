/*
 * Resolves, once per cursor, the positions of the audio columns that MediaStoreScanner reads, so
 * each row is read by index rather than by name. Any required column missing from the projection
 * makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
package com.ralroza.musiccutter.feature.home.data

import android.database.Cursor
import android.provider.MediaStore
import app.audio.VirtualAudioFolder

class ColumnIndices(cursor: Cursor, isRoot: Boolean) {
    val idColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
    val dataColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
    val displayNameColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
    val dateModifiedColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
    val titleColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
    val artistColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
    val durationColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
    val sizeColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
    val albumIdColumn: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
    /**
     * RELATIVE_PATH is only in projections built on Q and later. Otherwise getColumnIndex gives
     * -1, which becomes null here.
     */
    val relativePathColumn: Int? =
        cursor.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH).takeIf { it >= 0 }
    /**
     * This is filled only for root queries. Every flag named by getColumnName must then be in the
     * projection, as getColumns supplies, or the lookup throws.
     */
    val virtualFolderColumns: Map<VirtualAudioFolder, Int>? = if (isRoot) {
        VirtualAudioFolder.entries.mapNotNull { f ->
            getColumnName(f)?.let { f to cursor.getColumnIndexOrThrow(it) }
        }.toMap()
    } else null
}
