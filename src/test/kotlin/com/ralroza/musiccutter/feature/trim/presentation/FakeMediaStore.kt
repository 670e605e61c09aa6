/*
 * Stands in for MediaStore's audio table with an in-memory SQLite table whose columns match those
 * the app reads and writes. A URI whose last segment is a number addresses that row; other URIs
 * run the caller's selection and sort over the whole table. File access goes to the row's _data
 * path, or for rows the app inserted without one, to a per-id file in the cache directory. Tests
 * switch refuseInserts and missingColumn to make the provider fail inserts or reject a query.
 */
package com.ralroza.musiccutter.feature.trim.presentation

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * The device's MediaStore in the tests: an in-memory audio table that answers the code's own
 * queries, an item's URI naming its row, and each row's file: its _data path or, for a row the
 * app inserted, a file of its own in the cache directory; and the delete request of API 30+, whose
 * dialog the test answers as the user would.
 */
class FakeMediaStore : ContentProvider() {
    /**
     * When set, insert returns null instead of a row URI.
     */
    var refuseInserts = false
    /**
     * A null path makes an in-memory database, so each provider starts empty; the flag columns
     * default to 0 so only rows that set one show up in its virtual folder.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, artist TEXT, " +
                "album TEXT, album_id INTEGER, duration INTEGER, _size INTEGER, date_modified INTEGER, mime_type TEXT, " +
                "relative_path TEXT, is_pending INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, " +
                "is_podcast INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0, " +
                "is_favorite INTEGER DEFAULT 0, is_download INTEGER DEFAULT 0, is_recording INTEGER DEFAULT 0)"
        )
    }

    /**
     * Returns the new row's id, or -1 if SQLite rejects the values.
     */
    fun add(values: ContentValues) = db.insert("audio", null, values)

    /** The row that MediaStore's scan gives the file at [path], with [flag] (such as "is_music") set. */
    fun add(path: String, durationMs: Long, modifiedSec: Long, flag: String? = null, artist: String? = "Artist", size: Long = 2048) =
        add(ContentValues().apply {
            // The display name is the part after the last slash, so "Tunes/a.mp3" is listed as
            // a.mp3.
            put("_data", path); put("_display_name", path.substringAfterLast('/')); put("date_modified", modifiedSec)
            put("title", "Title"); put("artist", artist); put("duration", durationMs); put("_size", size); put("album_id", 7)
            if (flag != null) put(flag, 1)
        })

    /**
     * Uri.EMPTY with the id appended reaches the by-id branch of query.
     */
    fun row(id: Long) = query(ContentUris.withAppendedId(Uri.EMPTY, id), null, null, null, null)
        .use { it.moveToFirst(); ContentValues().apply { DatabaseUtils.cursorRowToContentValues(it, this) } }

    /**
     * Where bytes go for a row with no _data, such as one the app inserted; the test reads saved
     * output from here.
     */
    fun file(id: Long) = File(context!!.cacheDir, "media-$id")

    /**
     * Null when the last segment is not a number, as for a collection URI ending in media.
     */
    private val Uri.id get() = lastPathSegment?.toLongOrNull()

    override fun onCreate() = true

    /** A column this provider lacks: a query naming it is refused as MediaStore refuses one, with text after the name. */
    var missingColumn: String? = null
    /**
     * Counts refused queries over this provider's whole life.
     */
    private var refusals = 0

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        if (missingColumn != null && projection.orEmpty().contains(missingColumn)) {
            // A caller that sends the refused query again would never stop: the third one fails the test.
            if (++refusals > 2) throw AssertionError("the refused query was sent again")
            throw IllegalArgumentException("Invalid column $missingColumn (not in this provider)")
        } else if (uri.id != null) db.query("audio", projection, "_id = ${uri.id}", null, null, null, null)
        else db.query("audio", projection, selection, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?) =
        if (refuseInserts) null else ContentUris.withAppendedId(uri, db.insert("audio", null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        db.update("audio", values, "_id = ${uri.id}", null)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        db.delete("audio", "_id = ${uri.id}", null)

    override fun getType(uri: Uri): String? = null

    /**
     * Any call answers with a PendingIntent for an intent named by the method, standing in for the
     * confirmation the platform returns for a delete request.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = row(uri.id!!).getAsString("_data")
        // A row's own _data path wins; otherwise the cache file for its id is opened, in the mode
        // the caller asked for.
        return ParcelFileDescriptor.open(path?.let(::File) ?: file(uri.id!!), ParcelFileDescriptor.parseMode(mode))
    }
}
