package audio

/**
 * Marks an audio item that the app lists but cannot open.
 */
interface UnsupportedAudioItem
