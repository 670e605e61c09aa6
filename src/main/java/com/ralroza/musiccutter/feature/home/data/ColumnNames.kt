/*
 * Builds the MediaStore projections used for audio queries and maps each virtual folder to the
 * boolean flag column that marks membership. Flag columns are chosen by API level. A folder whose
 * flag needs a newer Android release maps to null, as does a custom folder, and either is left out
 * of the projections.
 */
package com.ralroza.musiccutter.feature.home.data

import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import app.audio.VirtualAudioFolder
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderAll
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderCustom
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderQ
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderR
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderS

private val BASE_COLUMNS = arrayOf(
    MediaStore.Audio.Media._ID,
    MediaStore.Audio.Media.DATA,
    MediaStore.Audio.Media.DISPLAY_NAME,
    MediaStore.Audio.Media.DATE_MODIFIED,
    MediaStore.Audio.Media.TITLE,
    MediaStore.Audio.Media.ARTIST,
    MediaStore.Audio.Media.DURATION,
    MediaStore.Audio.Media.SIZE,
    MediaStore.Audio.Media.ALBUM_ID
)
private val BASE_COLUMNS_WITH_PATH = BASE_COLUMNS + MediaStore.Audio.Media.RELATIVE_PATH
/**
 * This is evaluated once, on the running device, so the projection holds only flags that exist
 * there. On API 28, for example, it gets the VirtualAudioFolderAll flags but not IS_AUDIOBOOK,
 * IS_FAVORITE or IS_RECORDING.
 */
private val COLUMNS = BASE_COLUMNS + VirtualAudioFolder.entries.mapNotNull { f ->
    f.columnName()
}
/**
 * This is COLUMNS with RELATIVE_PATH placed before the flags. It is only valid as a projection on
 * Q and later, where that column exists.
 */
private val COLUMNS_WITH_PATH = BASE_COLUMNS_WITH_PATH + VirtualAudioFolder.entries.mapNotNull { f ->
    f.columnName()
}

fun getBaseColumns(): Array<String> {
    return BASE_COLUMNS
}

fun getBaseColumnsWithPath(): Array<String> {
    return BASE_COLUMNS_WITH_PATH
}

fun getColumnName(folder: VirtualAudioFolder): String? {
    return folder.columnName()
}

fun getColumns(): Array<String> {
    return COLUMNS
}

fun getColumnsWithPath(): Array<String> {
    return COLUMNS_WITH_PATH
}

fun VirtualAudioFolder.columnName(): String? {
    return when (this) {
        is VirtualAudioFolderCustom -> null
        is VirtualAudioFolderAll -> this.columnNameAll()
        is VirtualAudioFolderQ -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.columnNameQ()
        } else null

        is VirtualAudioFolderR -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.columnNameR()
        } else null

        is VirtualAudioFolderS -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.columnNameS()
        } else null

        else -> null
    }
}

/**
 * The when is exhaustive over the enum, and these flags need no version check in columnName.
 */
fun VirtualAudioFolderAll.columnNameAll(): String {
    return when (this) {
        VirtualAudioFolderAll.Music -> MediaStore.Audio.Media.IS_MUSIC
        VirtualAudioFolderAll.Podcasts -> MediaStore.Audio.Media.IS_PODCAST
        VirtualAudioFolderAll.Alarms -> MediaStore.Audio.Media.IS_ALARM
        VirtualAudioFolderAll.Ringtones -> MediaStore.Audio.Media.IS_RINGTONE
    }
}

@RequiresApi(Build.VERSION_CODES.Q)
fun VirtualAudioFolderQ.columnNameQ(): String {
    return when (this) {
        VirtualAudioFolderQ.Audiobooks -> MediaStore.Audio.Media.IS_AUDIOBOOK
    }
}

@RequiresApi(Build.VERSION_CODES.R)
fun VirtualAudioFolderR.columnNameR(): String {
    return when (this) {
        VirtualAudioFolderR.Favourites -> MediaStore.Audio.Media.IS_FAVORITE
        VirtualAudioFolderR.Downloads -> MediaStore.Audio.Media.IS_DOWNLOAD
    }
}

@RequiresApi(Build.VERSION_CODES.S)
fun VirtualAudioFolderS.columnNameS(): String {
    return when (this) {
        VirtualAudioFolderS.Recordings -> MediaStore.Audio.Media.IS_RECORDING
    }
}
