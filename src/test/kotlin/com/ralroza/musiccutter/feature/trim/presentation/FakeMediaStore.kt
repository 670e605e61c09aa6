package com.ralroza.musiccutter.feature.trim.presentation

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * The device's MediaStore in the tests: rows found by their id or by display name, each with
 * its DATA file or its own file in the cache directory.
 */
class FakeMediaStore : ContentProvider() {
    val rows = mutableMapOf<Long, ContentValues>()
    var refuseInserts = false

    fun file(id: Long) = File(context!!.cacheDir, "media-$id")

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns._ID)).apply {
            rows.filter { (id, row) ->
                if (selection == null) id == uri.lastPathSegment?.toLongOrNull()
                else row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == args!![0]
            }.forEach { (id, row) -> addRow(columnNames.map { if (it == MediaStore.MediaColumns._ID) id else row.get(it) }) }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (refuseInserts) return null
        val id = (rows.keys.maxOrNull() ?: 0) + 1
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        rows[ContentUris.parseId(uri)]?.putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        if (rows.remove(uri.lastPathSegment?.toLongOrNull()) != null) 1 else 0

    override fun getType(uri: Uri): String? = null

    /** A row's DATA path when it has one, else its own file. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = ContentUris.parseId(uri)
        val path = rows[id]?.getAsString(MediaStore.MediaColumns.DATA)
        return ParcelFileDescriptor.open(path?.let(::File) ?: file(id), ParcelFileDescriptor.parseMode(mode))
    }
}
