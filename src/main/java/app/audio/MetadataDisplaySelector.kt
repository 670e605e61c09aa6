package app.audio

internal object MetadataDisplaySelector : (AudioFile) -> Comparable<*> {
    override fun invoke(item: AudioFile) = item.metadata.lastModified
}
