package app.audio

interface AudioRepository {

    fun refresh()

    /**
     * Not suspending, so it can be polled outside a coroutine.
     */
    fun isScanning(): Boolean

    /**
     * Loads the [AudioContent] for [relativePath]; null loads the root.
     */
    suspend fun loadAudioContent(relativePath: String?): AudioContent

    suspend fun listAudioFiles(folder: VirtualAudioFolder): List<AudioFile>
}
