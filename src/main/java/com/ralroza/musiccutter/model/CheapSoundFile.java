/*
 * Loads an audio file whole with MediaExtractor and MediaCodec and keeps the decoded PCM in
 * pcmBuffer. It summarises that PCM as one peak gain per frame, plus estimated frame lengths and
 * offsets. create checks the extension and calls decode, which fills all the public fields in one
 * pass; the getters only read them. writeFile and writeAacRange read back from pcmBuffer and move
 * its position, so they need a finished decode. Encoded output is gathered in memory and written,
 * header first, only once the encoder reports end of stream.
 */
package com.ralroza.musiccutter.model;

import app.common.audio.soundfile.Mp4Writer;
import app.common.audio.soundfile.SoundFile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes the whole audio track into memory as 16-bit PCM and derives one gain per 1024-sample
 * frame. Cut ranges are re-encoded to AAC.
 */
public class CheapSoundFile implements SoundFile {
    /**
     * Consulted only inside decode, once per input sample. Null means no progress reports and no
     * way to cancel.
     */
    public ProgressListener progressListener = null;
    public File sourceFile = null;
    /**
     * File length in bytes, cut to int. It is the progress denominator, feeds the buffer growth
     * estimate and yields the bitrate.
     */
    public int fileSize;
    /**
     * Average bitrate in kbps, derived in decode from fileSize and the duration.
     */
    public int bitrate;
    public int sampleRate;
    public int channels;
    /**
     * Counted per channel, so one stereo sample takes four bytes of pcmBuffer.
     */
    public int numSamples;
    /**
     * A little-endian 16-bit view over pcmBuffer's content, with the channels interleaved. decode
     * reads it to compute the gains.
     */
    public ShortBuffer pcmShortBuffer;
    /**
     * The raw decoded bytes. writeAacRange repositions this buffer and reads from it, so its
     * position is not kept between calls.
     */
    public ByteBuffer pcmBuffer;
    /**
     * frameGains, frameLens and frameOffsets all have numFrames entries, one per 1024-sample
     * frame.
     */
    public int[] frameGains;
    public int[] frameLens;
    public int[] frameOffsets;
    public int numFrames;

    @Override
    public int getSamplesPerFrame() {
        // Fixed at 1024. writeFile uses it to turn frame indices into seconds.
        return 1024;
    }

    @Override
    public int[] getFrameGains() {
        return frameGains;
    }

    @Override
    public int getFrameIndex(int i) {
        return -1;
    }

    /**
     * Returns null, rather than throwing, when the name has no extension or an unlisted one. The
     * extension is matched after lowercasing.
     */
    public static CheapSoundFile create(String inputFilename, ProgressListener progressListener)
            throws java.io.IOException, InvalidInputException {
        File inputFile = new File(inputFilename);

        // A missing file is an error, unlike an unsupported name, which returns null.
        if (!inputFile.exists()) {
            throw new java.io.FileNotFoundException(inputFilename);
        }

        // Example: "Song.Final.MP3" splits into song, final and mp3, and only the last part is
        // checked.
        String[] components = inputFile.getName().toLowerCase().split("\\.");
        if (components.length < 2) {
            return null;
        }
        List<String> audioExtensions = Arrays.asList(getSupportedExtensions());
        if (!audioExtensions.contains(components[components.length - 1])) {
            return null;
        }

        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.setProgressListener(progressListener);
        // Errors from decode propagate. If the listener cancels, the instance is still returned,
        // with no samples loaded.
        soundFile.decode(inputFile);
        return soundFile;
    }

    public static boolean isSupported(String filename) {
        boolean result = false;
        // A suffix match: "clip.m4a" matches m4a, while "clip.m4a.tmp" matches nothing.
        for (String extension : getSupportedExtensions()) {
            // Matching here is case-sensitive, while create lowercases the name first.
            if (filename.endsWith("." + extension)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get other supported audio formats other than wav
     *
     * @return Trying audio extensions
     */
    public static String[] getSupportedExtensions() {
        // A fresh array on every call. Callers test only membership and suffixes, so the order
        // does not matter.
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * getSamplesPerFrame() returns the number of PCM samples between frames.
     * One PCM sample consists of a left-channel value and a right-channel value.
     * <p>
     * getNumFrames() returns the number of gain frames in the file.  Each gain
     * frame contains one value, derived from the sample with the largest
     * absolute value amongst all samples in the frame.
     * <p>
     * getNumSamples returns the number of 2*channels PCM samples in the whole file.
     */

    @Override
    public int getNumFrames() {
        return numFrames;
    }

    @Override
    public int getNumSamples() {
        return numSamples;
    }

    @Override
    public ShortBuffer getPcmShortBuffer() {
        // Null on a fresh instance and after a cancelled decode.
        if (pcmShortBuffer != null) {
            // On API 24 and 25 the buffer itself is returned. On other versions callers get a
            // read-only view with its own position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                return pcmShortBuffer;
            } else {
                return pcmShortBuffer.asReadOnlyBuffer();
            }
        } else {
            return null;
        }
    }

    /**
     * Decode PCM data from audio files into @pcmBuffer, other values is get from PCM data
     *
     * @param inputFile The input file
     * @throws IOException             if can't open input file
     * @throws InvalidInputException   if can't find any audio track
     */
    public final void decode(File inputFile) throws IOException, InvalidInputException {
        // If the progress listener cancels, this returns early: pcmShortBuffer stays null and
        // numSamples and numFrames stay 0.
        MediaExtractor extractor = new MediaExtractor();
        sourceFile = inputFile;
        String sourcePath = sourceFile.getPath();
        String[] components = sourcePath.split("\\.");
        String audioExtension = components[components.length - 1];

        // Read up front, because progress and the buffer estimate both divide by it.
        fileSize = (int) sourceFile.length();

        try {
            // A failed open releases the extractor before rethrowing, as the track and decoder
            // checks below also do.
            extractor.setDataSource(sourceFile.getPath());
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        // A file with no tracks skips the loop and goes straight to the error below.
        int trackCount = extractor.getTrackCount();
        // Search for an audio track
        int audioTractIndex;
        MediaFormat audioTrackFormat = null;
        for (audioTractIndex = 0; audioTractIndex < trackCount; audioTractIndex++) {
            audioTrackFormat = extractor.getTrackFormat(audioTractIndex);
            // The first track whose MIME type starts with "audio/" is used. If none matches, the
            // loop ends with audioTractIndex equal to trackCount.
            if (audioTrackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(audioTractIndex);
                break;
            }
        }
        if (audioTractIndex == trackCount) {
            extractor.release();
            throw new InvalidInputException("No audio track found in " + sourceFile);
        }

        // Channel count and rate come from the container's track format, and every later size and
        // time calculation uses them.
        channels = audioTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = audioTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Expected samples per channel, rounded, e.g. 3,000,000 µs at 44100 Hz gives 132300.
        int duration = (int) (audioTrackFormat.getLong(MediaFormat.KEY_DURATION) / 1E6f * sampleRate + 0.5f);

        MediaCodec mediaCodec;
        try {
            // The decoder is chosen by the track's MIME type.
            mediaCodec = MediaCodec.createDecoderByType(audioTrackFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        // No surface and no crypto, so decoded audio arrives in the output byte buffers.
        mediaCodec.configure(audioTrackFormat, null, null, 0);
        mediaCodec.start();
        // Indexed by the buffer indices that the codec hands out from its dequeue calls.
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Starts at 1 MiB and grows as decoded output arrives.
        pcmBuffer = ByteBuffer.allocate(1 << 20);
        byte[] byteSampleBuffer = null;
        // A scratch array for copying one output buffer, allocated on the first output.
        int byteSampleBufferCapacity = 0;
        // Once set, no more input is queued, but the loop keeps draining output until end of
        // stream or until enough samples arrive.
        boolean inputEos = false;
        boolean isFirstSampleData = true;
        // Compressed bytes consumed so far: the numerator of the progress fraction and of the
        // growth estimate.
        int loadOffset = 0;
        do {
            int amountRead;
            // Waits up to 100 µs. A negative index means no free buffer yet, and this pass only
            // polls output.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
            if (!inputEos && inputBufferIndex >= 0) {
                // Negative once the extractor has no more samples for the selected track.
                amountRead = extractor.readSampleData(inputBuffers[inputBufferIndex], 0);
                if (isFirstSampleData
                        && audioTrackFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)
                        && amountRead == 2) {
                    // Skip a two-byte first sample of AAC streams.
                    extractor.advance();
                    // The skipped bytes still count toward loadOffset, so progress measures bytes
                    // read against the file size.
                    loadOffset += amountRead;
                } else {
                    if (amountRead < 0) {
                        // EOS
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEos = true;
                    } else {
                        // Each sample keeps the extractor's presentation time.
                        mediaCodec.queueInputBuffer(inputBufferIndex, 0, amountRead, extractor.getSampleTime(), 0);
                        extractor.advance();
                        loadOffset += amountRead;
                        // Progress is bytes read divided by fileSize. A listener returning false
                        // releases the codec and extractor and aborts.
                        if (progressListener != null && !progressListener.onProgress((float) loadOffset / (float) fileSize)) {
                            extractor.release();
                            mediaCodec.stop();
                            mediaCodec.release();
                            return;
                        }
                    }
                }
                // Cleared after the first input buffer is consumed, so the AAC check applies only
                // to the very first read.
                isFirstSampleData = false;
            }
            // Also waits at most 100 µs. Feeding and draining alternate on every pass, so input
            // and output advance together.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 100);
            if (outputBufferIndex >= 0 && info.size > 0) {
                // The scratch array only grows, up to the largest output buffer seen, and is
                // reused.
                if (byteSampleBufferCapacity < info.size) {
                    byteSampleBufferCapacity = info.size;
                    byteSampleBuffer = new byte[byteSampleBufferCapacity];
                }
                // Copies this output into the scratch array before it is appended to pcmBuffer.
                outputBuffers[outputBufferIndex].get(byteSampleBuffer, 0, info.size);
                outputBuffers[outputBufferIndex].clear();
                // Grow pcmBuffer if needed
                if (pcmBuffer.remaining() < info.size) {
                    // Bytes decoded so far, restored after the copy.
                    int position = pcmBuffer.position();
                    // Estimate the total decoded size
                    int bufferSize = (int) (position * (fileSize * 1d / loadOffset) * 1.2);
                    if (bufferSize - position < info.size + (5 << 20)) {
                        // Guarantees room for this output plus 5 MiB, however low the estimate.
                        bufferSize = position + info.size + (5 << 20);
                    }
                    ByteBuffer newPcmBuffer = null;
                    // Retries the same size up to ten times.
                    int retry = 10;
                    // A break on success leaves retry above 0, which is how the check below tells
                    // success from giving up.
                    while (retry > 0) {
                        try {
                            newPcmBuffer = ByteBuffer.allocate(bufferSize);
                            break;
                        } catch (OutOfMemoryError oomError) {
                            retry--;
                        }
                    }
                    if (retry == 0) {
                        // We get end of file when can't allocate memory for pcm buffer anymore
                        break;
                    }
                    // rewind leaves the limit at capacity, so the whole old buffer is copied. The
                    // position is then restored so writing continues at the old end.
                    pcmBuffer.rewind();
                    newPcmBuffer.put(pcmBuffer);
                    pcmBuffer = newPcmBuffer;
                    pcmBuffer.position(position);
                }
                pcmBuffer.put(byteSampleBuffer, 0, info.size);
                // Released only after its bytes have been copied out.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // After this signal the old output array is stale and must be fetched again.
                outputBuffers = mediaCodec.getOutputBuffers();
            }

            // The decoder marks its final output with this flag after the empty end-of-stream
            // input queued above.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
            // Each sample frame is 2 × channels bytes. Stopping at the expected count drops
            // decoder output beyond the track duration.
            if ((pcmBuffer.position() / (2 * channels)) >= duration) {
                // We have enough pcm samples just needed
                break;
            }
        } while (true);

        // Counts samples per channel, e.g. 529200 stereo bytes gives 132300.
        numSamples = pcmBuffer.position() / (channels * 2);
        // Back to the start, so the short view below begins at the first decoded byte.
        pcmBuffer.rewind();
        // The order must be set before asShortBuffer, since the view takes the buffer's byte order
        // when it is created.
        pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        pcmShortBuffer = pcmBuffer.asShortBuffer();
        // Average bitrate in kbps: bytes × 8 divided by the duration. E.g. 480000 bytes over 30 s
        // gives 128.
        bitrate = (int) ((fileSize * 8) * ((float) sampleRate / numSamples) / 1000);

        // Both are released only after the loop; the cancel path releases them itself.
        extractor.release();
        mediaCodec.stop();
        mediaCodec.release();

        // Compute per-frame gains, lengths and offsets
        numFrames = numSamples / getSamplesPerFrame();
        // Rounds up, e.g. 132300 samples gives 129 full frames plus a partial one, 130 in total.
        if (numSamples % getSamplesPerFrame() != 0) {
            numFrames++;
        }
        // Allocated fresh on each decode. A numSamples of 0 gives empty arrays.
        frameGains = new int[numFrames];
        frameLens = new int[numFrames];
        frameOffsets = new int[numFrames];
        // Nominal compressed bytes per frame from the average bitrate, e.g. 128 kbps at 44100 Hz
        // gives 16000 × 1024 / 44100 ≈ 371.
        int frameLen = (int) ((bitrate * 1000 / 8) * ((float) getSamplesPerFrame() / sampleRate));
        // Walks pcmShortBuffer once from the start, frame after frame, with no index arithmetic.
        for (int i = 0; i < numFrames; i++) {
            // Starts below any possible value, so the first sample always replaces it.
            int gain = -1;
            // Reads the channels interleaved, one sample of each channel per j, so a stereo frame
            // consumes 2048 shorts.
            for (int j = 0; j < getSamplesPerFrame(); j++) {
                int value = 0;
                for (int k = 0; k < channels; k++) {
                    // Past the end of the data, missing samples add nothing, so the last partial
                    // frame reads as quieter.
                    if (pcmShortBuffer.remaining() > 0) {
                        value += Math.abs(pcmShortBuffer.get());
                    }
                }
                // Averages the channels' absolute values; gain then keeps the peak over the frame.
                value /= channels;
                // Example: stereo samples 1000 and −3000 average to 2000, and the frame keeps its
                // largest such average.
                if (gain < value) {
                    gain = value;
                }
            }
            // Maps the 0–32768 peak range onto roughly 0–181.
            frameGains[i] = (int) Math.sqrt(gain);  // here is a 'balancing' nonlinear function applied
            // Every frame gets the same nominal length.
            frameLens[i] = frameLen;
            // Offsets are estimated from the average bitrate, not from real frame positions in the
            // file.
            frameOffsets[i] = (int) ((bitrate * 1000 / 8) * (long) i * ((float) getSamplesPerFrame() / sampleRate));
        }
        // Rewound so callers of getPcmShortBuffer start at the first sample.
        pcmShortBuffer.rewind();
    }

    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void writeFile(File outputFile, int startFrame, int frameCount) throws IOException {
        // Frame indices become seconds, e.g. frame 100 at 44100 Hz starts at 100 × 1024 / 44100 ≈
        // 2.32 s.
        writeAacRange(outputFile, (float) startFrame * getSamplesPerFrame() / sampleRate,
                (float) (startFrame + frameCount) * getSamplesPerFrame() / sampleRate);
    }

    /**
     * Write AAC samples to file
     *
     * @param outputFile The output file-path
     * @param startTime  Start time, in seconds
     * @param endTime    End time, in seconds
     * @throws IOException if can't write data to output file
     */
    public void writeAacRange(File outputFile, float startTime, float endTime) throws IOException {
        // The time is truncated to a whole sample before scaling to bytes, so the offset always
        // lands on a sample-frame boundary.
        int startOffset = ((int) (startTime * sampleRate)) * 2 * channels;
        // Samples per channel to encode, e.g. 1.0 to 2.0 s at 44100 Hz gives 44100. A start of 2.5
        // s in stereo gives startOffset 110250 × 4 = 441000 bytes.
        int numSamplesLeft = (int) ((endTime - startTime) * sampleRate);
        // Mono input is duplicated into two channels for the encoder
        int numChannels = (channels == 1) ? 2 : channels;
        // 64 kbps per output channel, e.g. 128000 for stereo or for duplicated mono.
        int bitRate = 64000 * numChannels;
        // numFrameBytes is samples per channel per AAC frame. One input chunk is 1024 × channels ×
        // 2 bytes, e.g. 4096 for stereo.
        int numFrameBytes = 1024, inputBufferSize = numChannels * numFrameBytes * 2;
        // A new encoder for every call, released once end of stream arrives.
        MediaCodec mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // The output keeps the source sample rate; only the channel count may change.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, numChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        // Initial size is duration × bytes per second plus 10%. It grows by 20%, or at least to fit
        // the frame, whenever a frame does not fit.
        int bufferSize = (int) (((endTime - startTime) * (bitRate / 8)) * 1.1);
        // Example: 10 s at 128000 bps gives 10 × 16000 × 1.1 = 176000 bytes.
        ByteBuffer outputBuffer = ByteBuffer.allocate(bufferSize);
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        // Fetched again below when the encoder reports that its output buffers changed.
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Sized for the output channel count, so widened mono fits in it.
        byte[] inputBytes = new byte[inputBufferSize];
        // Moves the position of the shared pcmBuffer. pcmShortBuffer keeps its own position.
        pcmBuffer.position(startOffset);
        // Feed two extra frames of samples
        numSamplesLeft += numFrameBytes * 2;
        // Rounds up, then adds one slot for frameSizes, e.g. 44100 + 2048 = 46148 samples gives 46
        // + 1 = 47.
        int nFrames = numSamplesLeft / numFrameBytes;
        if (numSamplesLeft % numFrameBytes != 0) nFrames++;
        nFrames++;
        // The encoded sizes of the first nFrames outputs, in output order.
        int[] frameSizes = new int[nFrames];
        // Set once the empty end-of-stream input is queued. After that, output is only drained.
        boolean inputEos = false;
        byte[] audioBuffer = null;
        int audioBufferSize = 0;
        // frameIndex counts stored outputs. inputFrameIndex counts queued chunks and also sets
        // each chunk's timestamp.
        int frameIndex = 0, inputFrameIndex = 0;
        do {
            // Feeding and draining alternate on each pass, each waiting at most 100 µs.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
            if (!inputEos && inputBufferIndex >= 0) {
                // Out of samples: an empty buffer with the end-of-stream flag tells the encoder to
                // flush.
                if (numSamplesLeft <= 0) {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                } else {
                    // clear() resets the codec's buffer, so remaining() below is its full
                    // capacity.
                    inputBuffers[inputBufferIndex].clear();
                    // Skip input buffers that are too small
                    if (inputBufferSize > inputBuffers[inputBufferIndex].remaining()) {
                        // This does not count down numSamplesLeft, so the same range is fed again
                        // through a later buffer.
                        continue;
                    }
                    // Mono reads half a chunk and widens it below.
                    int reqSize = (channels == 1) ? (inputBufferSize / 2) : inputBufferSize;
                    if (pcmBuffer.remaining() < reqSize) {
                        // Pad with zeros at the end
                        for (int i = pcmBuffer.remaining(); i < reqSize; i++) {
                            inputBytes[i] = 0;
                        }
                        pcmBuffer.get(inputBytes, 0, pcmBuffer.remaining());
                    } else {
                        // The usual case: a full chunk of reqSize bytes straight from pcmBuffer.
                        pcmBuffer.get(inputBytes, 0, reqSize);
                    }
                    if (channels == 1) {
                        // Works from the back so each source sample is read before its bytes are
                        // overwritten. Every 16-bit sample is copied into both the left and right
                        // slots.
                        for (int i = reqSize - 1; i >= 1; i -= 2) {
                            // Example: with 2048 mono bytes, i = 2047 moves sample 1023 from bytes
                            // 2046–2047 to bytes 4092–4095, once per channel.
                            inputBytes[2 * i + 1] = inputBytes[i];
                            inputBytes[2 * i + 0] = inputBytes[i - 1];
                            inputBytes[2 * i - 1] = inputBytes[2 * i + 1];
                            inputBytes[2 * i - 2] = inputBytes[2 * i + 0];
                        }
                    }
                    // Each chunk consumes one frame of samples, padded or not, until
                    // numSamplesLeft reaches 0 or below.
                    numSamplesLeft -= numFrameBytes;
                    // Always puts the full inputBufferSize, padded or widened, and queues that
                    // same size.
                    inputBuffers[inputBufferIndex].put(inputBytes);
                    // Timestamp in µs, e.g. input frame 10 at 44100 Hz gives about 232199.
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBufferSize, (long) ((inputFrameIndex++) * numFrameBytes * 1e6 / sampleRate), 0);
                }
            }
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 100);
            // Outputs with a negative timestamp are skipped: neither sized nor written.
            if (outputBufferIndex >= 0 && info.size > 0 && info.presentationTimeUs >= 0) {
                // Only the first nFrames sizes reach the header, but every output buffer is still
                // written as data.
                if (frameIndex < nFrames) {
                    frameSizes[frameIndex] = info.size;
                    frameIndex++;
                }
                // The same grow-only scratch array as in decode.
                if (audioBufferSize < info.size) {
                    audioBufferSize = info.size;
                    audioBuffer = new byte[audioBufferSize];
                }
                // The codec's buffer is copied out and released before outputBuffer is grown.
                outputBuffers[outputBufferIndex].get(audioBuffer, 0, info.size);
                outputBuffers[outputBufferIndex].clear();
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // Grow the output buffer if needed
                if (outputBuffer.remaining() < info.size) {
                    // Example: size 1000 at position 990 with a 400-byte frame gives max(1200,
                    // 1390) = 1390.
                    bufferSize = Math.max((int) (bufferSize * 1.2), outputBuffer.position() + info.size);
                    ByteBuffer tempByteBuffer = ByteBuffer.allocate(bufferSize);
                    int position = outputBuffer.position();
                    outputBuffer.rewind();
                    tempByteBuffer.put(outputBuffer);
                    outputBuffer = tempByteBuffer;
                    outputBuffer.position(position);
                }
                // Appended after the data so far, in output order.
                outputBuffer.put(audioBuffer, 0, info.size);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mediaCodec.getOutputBuffers();
            }
            // BufferInfo is reused, so this tests the flags of the most recent dequeue. The file
            // is written only once, at end of stream.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // The end of the encoded data. The copy below stops here rather than at the
                // buffer's capacity.
                int position = outputBuffer.position();
                outputBuffer.rewind();
                // The codec is stopped and released before the file is opened, so a write failure
                // leaves no codec running.
                mediaCodec.stop();
                mediaCodec.release();
                byte[] buffer = new byte[4096];
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    // The header comes first, then the raw encoded frames back to back.
                    byte[] header = Mp4Writer.buildHeader(sampleRate, numChannels, frameSizes, bitRate);
                    outputStream.write(header);
                    // Copies in 4 KiB chunks up to the recorded end position; the remainder
                    // follows below.
                    while ((position - outputBuffer.position()) > buffer.length) {
                        outputBuffer.get(buffer);
                        outputStream.write(buffer);
                    }
                    // Between 0 and 4096 bytes remain at this point.
                    int n = position - outputBuffer.position();
                    if (n > 0) {
                        outputBuffer.get(buffer, 0, n);
                        outputStream.write(buffer, 0, n);
                    }
                    outputStream.close();
                } catch (IOException e) {
                    // Write errors are printed and passed on, so the caller does not take a
                    // missing or short file for a finished one.
                    e.printStackTrace();
                    throw e;
                }
                // The only normal exit from the loop.
                break;
            }
        } while (true);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing CheapSoundFile, as in decode.
     */
    public class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }
}
