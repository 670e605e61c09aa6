package com.ralroza.musiccutter.feature.home.presentation

import android.content.Context
import androidx.activity.result.ActivityResult
import app.audio.AudioFile
import com.ralroza.musiccutter.shared.presentation.utils.extractAudioMetadata

internal class RecordFabResultHandler(
    private val context: Context,
    private val result: ActivityResult,
    private val onResult: (AudioFile) -> Unit
) {
    suspend fun handle() {
        // This is null when the result has no intent or the intent has no data, as after a
        // cancelled recording; then nothing is read and nothing is opened.
        val uri = result.data?.data
        val audio = context.extractAudioMetadata(uri)
        audio?.let(onResult)
    }
}
