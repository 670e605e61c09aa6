/*
 * Groups one folder's listing: virtual folders, child directories and audio files.
 */
package app.audio

data class AudioContent(val virtualFolders: List<VirtualAudioDir>, val childDirs: List<AudioDir>, val audioFiles: List<AudioFile>)
