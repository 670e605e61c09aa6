/*
 * Keeps in-memory audio listings, keyed by folder path or by virtual folder, and drops them all
 * when the media store reports a change to external audio. The content observer runs invalidate on
 * its own handler thread while callers read and write from elsewhere, so every map access takes
 * one lock.
 */
package com.ralroza.musiccutter.feature.home.data

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import app.audio.AudioContent
import app.audio.AudioFile
import app.audio.VirtualAudioFolder

class AudioContentCache(appContext: Context) {

    private val resolver = appContext.contentResolver
    private val lock = Any()

    private val contentByPath = mutableMapOf<String?, AudioContent>()
    private val filesByFolder = mutableMapOf<VirtualAudioFolder, List<AudioFile>>()
    /**
     * Volatile so isStale can read it without the lock. It starts true, turns false after any put
     * and true after invalidation, so it says nothing about whether a given key is cached.
     */
    @Volatile
    private var stale = true

    private val observerThread = HandlerThread("AudioContentCache").apply { start() }
    private val observerHandler = Handler(observerThread.looper)

    private val contentObserver = object : ContentObserver(observerHandler) {
        override fun onChange(selfChange: Boolean) = invalidate()
    }

    init {
        // The true argument also delivers changes to descendant URIs of the audio collection, such
        // as single items.
        resolver.registerContentObserver(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver
        )
    }

    fun getContent(path: String?): AudioContent? = synchronized(lock) { contentByPath[path] }

    fun getFiles(folder: VirtualAudioFolder): List<AudioFile>? =
        synchronized(lock) { filesByFolder[folder] }

    fun isStale(): Boolean = stale

    fun putContent(path: String?, content: AudioContent) = synchronized(lock) {
        contentByPath[path] = content
        stale = false
    }

    fun putFiles(folder: VirtualAudioFolder, files: List<AudioFile>) = synchronized(lock) {
        filesByFolder[folder] = files
        stale = false
    }

    fun invalidate() = synchronized(lock) {
        contentByPath.clear()
        filesByFolder.clear()
        stale = true
    }

    fun cacheContent(path: String?, content: AudioContent) {
        putContent(path, content)
    }
}
