package audio

/**
 * What the waveform reads of a decoded sound: its frame gains, frame count and sample rate.
 */
typealias SoundDetailCutter = app.common.audio.soundfile.SoundFile
