/*
 * An immutable tally for one folder: its direct and nested file counts, its durations and its
 * newest modification date.
 */
package com.ralroza.musiccutter.feature.home.data

import java.util.Date

data class DirCounter(
    val dirName: String,
    val folderFileCount: Int,
    val folderTotalDuration: Long,
    val pathFileCount: Int,
    val pathTotalDuration: Long,
    val lastModified: Date
)
