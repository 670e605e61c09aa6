/*
 * Builds sample home screen data for previews. It creates one virtual folder per
 * VirtualAudioFolderAll entry, two child directories and three audio files. Each list passes
 * through the same mappers and default sort as real data, so the preview shows formatted strings
 * and ordering as the app would. previewState puts all three lists into one AudioItemContent and
 * sets it as both the filtered and the full content. No search filtering therefore shows, and
 * loading stays true as set by initial.
 */
package com.ralroza.musiccutter.feature.home.presentation

import android.net.Uri
import app.audio.AudioDir
import app.audio.AudioFile
import app.audio.Sort
import app.audio.VirtualAudioDir
import com.ralroza.musiccutter.feature.home.domain.VirtualAudioFolderAll
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The numbers grow with the entry's ordinal plus one, so each sample folder differs. The date
 * steps one second (1000 ms) past a fixed base per entry.
 */
private val virtualFolders = VirtualAudioFolderAll.entries.map {
    VirtualAudioDir(
        it,
        it.name,
        it.ordinal + 1,
        (it.ordinal + 1) * 3L,
        14,
        (it.ordinal + 1) * 23L,
        Date(it.ordinal * 1000 + 1693152000000)
    )
}.mapVirtualFolders(SimpleDateFormat("hh:mm dd/MM/yyyy", Locale.ROOT), Sort.createDefault())

/**
 * Both folders share one timestamp, so sorting by Modified keeps their listed order through the
 * stable sort.
 */
private val childDirs = listOf(
    AudioDir(
        "/path/to/folder1",
        "Downloads",
        7,
        27L,
        14,
        60L,
        Date(1693152000000)
    ),
    AudioDir(
        "/path/to/folder3",
        "My Folder",
        5,
        43L,
        15,
        87L,
        Date(1693152000000)
    )
).mapChildDirs(SimpleDateFormat("hh:mm dd/MM/yyyy", Locale.ROOT), Sort.createDefault())

/**
 * The durations 180, 240 and 210 are milliseconds below one second, so they display as "00:00.180"
 * and similar. Sizes of 5000000 and 6000000 bytes show as "4.77 MB" and "5.72 MB". The positive
 * album ids give each file a cover URI.
 */
private val audioFiles = listOf(
    AudioFile(
        path = "/path/to/Luminara/Melodic Sunrise.mp3",
        name = "Melodic Sunrise.mp3",
        uri = Uri.parse("/path/to/Luminara/Melodic Sunrise.mp3"),
        metadata = AudioFile.Metadata(
            id = 1,
            albumId = 1,
            artist = "Luminara",
            title = "Melodic Sunrise",
            display = "Melodic Sunrise",
            durationMs = 180,
            lastModified = Date(1693152000000),
            sizeInBytes = 5000000
        )
    ),
    AudioFile(
        path = "/path/to/Soundwave/Rhythmic Sunset.mp3",
        name = "Rhythmic Sunset.mp3",
        uri = Uri.parse("/path/to/Soundwave/Rhythmic Sunset.mp3"),
        metadata = AudioFile.Metadata(
            id = 2,
            albumId = 2,
            artist = "Soundwave",
            title = "Rhythmic Sunset",
            display = "Rhythmic Sunset",
            durationMs = 240,
            lastModified = Date(1694678400000),
            sizeInBytes = 6000000
        )
    ),
    AudioFile(
        path = "/path/to/Chronos/Echoes of Time.mp3",
        name = "Echoes of Time.mp3",
        uri = Uri.parse("/path/to/Chronos/Echoes of Time.mp3"),
        metadata = AudioFile.Metadata(
            id = 3,
            albumId = 3,
            artist = "Chronos",
            title = "Echoes of Time",
            display = "Echoes of Time",
            durationMs = 210,
            lastModified = Date(1695801600000),
            sizeInBytes = 5500000
        )
    )
).mapAudioFiles(SimpleDateFormat("hh:mm dd/MM/yyyy", Locale.ROOT), Sort.createDefault())

/**
 * Premium is switched on here, while the other fields keep the values from initial.
 */
val previewState = AudioItemContent(virtualFolders, childDirs, audioFiles).let { content ->
    HomeUiState
        .initial(isPremium = true)
        .copy(
            filteredContent = content,
            fullContent = content
        )
}
