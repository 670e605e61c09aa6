/*
 * Describes a decoded sound as its raw 16-bit PCM plus frames of getSamplesPerFrame() samples,
 * each with one gain. writeFile saves frameCount frames starting at startFrame to a new file.
 */
package app.common.audio.soundfile;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;

/**
 * A decoded audio file: its PCM samples and one gain per frame of getSamplesPerFrame() samples,
 * from which a range of frames can be written to a new file.
 */
public interface SoundFile {

    int getSamplesPerFrame();

    int[] getFrameGains();

    int getFrameIndex(int i);

    int getChannels();

    int getSampleRate();

    int getNumFrames();

    int getNumSamples();

    ShortBuffer getPcmShortBuffer();

    void writeFile(File outputFile, int startFrame, int frameCount) throws IOException;

    /**
     * Called with the fraction done, 0 to 1; returning false stops the work.
     */
    interface ProgressListener {
        boolean onProgress(float fractionComplete);
    }
}
