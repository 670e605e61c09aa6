/*
 * Builds, in memory, the head of an M4A file that fits a known list of AAC frame sizes.
 * buildHeader counts the frames and derives the durations and the audio config. It nests boxes
 * made by box() into moov, then patches the chunk offset and the mdat size once the total header
 * size is known. The caller writes the returned bytes and then the frames, in frameSizes order.
 */
package app.common.audio.soundfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the head of an MP4 (M4A) file holding one AAC track: the ftyp and moov boxes and the
 * mdat box header. The AAC frames, one after the other, follow it in the file.
 */
public final class Mp4Writer {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private Mp4Writer() {
    }

    /**
     * frameSizes holds the size of each AAC frame of 1024 samples per channel; it ends at its
     * first 0.
     */
    public static byte[] buildHeader(int sampleRate, int numChannels, int[] frameSizes, int bitRate) {
        int numFrames = 0;
        int maxFrameSize = 0;
        long dataSize = 0;
        // A size that is not positive ends the list even before the array does. dataSize is a
        // long, so the sum of many large frames cannot overflow it.
        while (numFrames < frameSizes.length && frameSizes[numFrames] > 0) {
            maxFrameSize = Math.max(maxFrameSize, frameSizes[numFrames]);
            dataSize += frameSizes[numFrames++];
        }
        // Each frame holds 1024 samples per channel, so 430 frames give 440320 samples.
        long samples = numFrames * 1024L;
        int rateIndex = 0;
        // Picks the nearest rate in the table and keeps the earlier one on a tie. For example, a
        // sampleRate of 44000 gives index 4, which is 44100.
        for (int i = 1; i < SAMPLE_RATES.length; i++) {
            if (Math.abs(SAMPLE_RATES[i] - sampleRate) < Math.abs(SAMPLE_RATES[rateIndex] - sampleRate)) {
                rateIndex = i;
            }
        }
        // AudioSpecificConfig: AAC LC (2), the sample rate's index and the channel count.
        int audioConfig = (2 << 11) | (rateIndex << 7) | (numChannels << 3);

        byte[] ftyp = box("ftyp", "M4A ", 0, "M4A ", "mp42", "isom");
        // The movie duration is in milliseconds: 440320 samples at 44100 Hz give 440320 * 1000 /
        // 44100 = 9984. A sampleRate of 0 throws ArithmeticException here.
        byte[] mvhd = box("mvhd", 0, 0, 0, 1000, (int) (samples * 1000 / sampleRate), 0x00010000,
                (short) 0x0100, (short) 0, 0, 0, matrix(), new byte[24], 2);
        byte[] tkhd = box("tkhd", 7, 0, 0, 1, 0, (int) (samples * 1000 / sampleRate), 0, 0,
                (short) 0, (short) 0, (short) 0x0100, (short) 0, matrix(), 0, 0);
        // The media header counts in samples instead and uses sampleRate as its timescale, so the
        // same 440320 samples are written unscaled.
        byte[] mdhd = box("mdhd", 0, 0, 0, sampleRate, (int) samples, (short) 0x55C4, (short) 0);
        byte[] hdlr = box("hdlr", 0, 0, "soun", 0, 0, 0, "SoundHandler".getBytes(), (byte) 0);
        // audioConfig goes in as two bytes. For 44100 Hz stereo it is (2 << 11) | (4 << 7) | (2 <<
        // 3) = 4096 + 512 + 16 = 4624.
        byte[] esds = box("esds", 0,
                (byte) 0x03, (byte) 25, (short) 1, (byte) 0,
                (byte) 0x04, (byte) 17, (byte) 0x40, (byte) 0x15,
                (byte) (maxFrameSize >> 16), (short) maxFrameSize, bitRate, bitRate,
                (byte) 0x05, (byte) 2, (short) audioConfig,
                (byte) 0x06, (byte) 1, (byte) 0x02);
        byte[] mp4a = box("mp4a", 0, (short) 0, (short) 1, 0, 0, (short) numChannels, (short) 16,
                0, sampleRate << 16, esds);
        // Only the counted sizes go into stsz, so entries past the end marker are left out.
        int[] sizes = new int[numFrames];
        System.arraycopy(frameSizes, 0, sizes, 0, numFrames);
        byte[] stsz = box("stsz", 0, 0, numFrames, sizes);
        // The sample table holds one chunk with every frame, and each frame lasts 1024 ticks.
        // stco's single offset is written as 0 here and patched below.
        byte[] stbl = box("stbl",
                box("stsd", 0, 1, mp4a),
                box("stts", 0, 1, numFrames, 1024),
                box("stsc", 0, 1, 1, numFrames, 1),
                stsz,
                box("stco", 0, 1, 0));
        byte[] minf = box("minf",
                box("smhd", 0, 0),
                box("dinf", box("dref", 0, 1, box("url ", 1))),
                stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        // The header ends with the 8-byte mdat box header, which is a 4-byte size followed by the
        // type.
        int headerSize = ftyp.length + moov.length + 8;
        // The chunk offset is the last 4 bytes of stbl, which ends moov: the frames start right
        // after the mdat header.
        writeInt(moov, moov.length - 4, headerSize);

        byte[] header = new byte[headerSize];
        System.arraycopy(ftyp, 0, header, 0, ftyp.length);
        System.arraycopy(moov, 0, header, ftyp.length, moov.length);
        // The mdat size counts its own 8-byte header plus all frame bytes, narrowed to an int.
        writeInt(header, headerSize - 8, (int) (dataSize + 8));
        System.arraycopy("mdat".getBytes(), 0, header, headerSize - 4, 4);
        return header;
    }

    private static byte[] matrix() {
        byte[] matrix = new byte[36];
        writeInt(matrix, 0, 0x00010000);
        writeInt(matrix, 16, 0x00010000);
        writeInt(matrix, 32, 0x40000000);
        return matrix;
    }

    /**
     * Writes big-endian, so 0x12345678 at offset 0 gives the bytes 12, 34, 56 and 78. The caller
     * must leave four bytes of room from at.
     */
    private static void writeInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    /**
     * A box of the given type whose content is the fields in order: an Integer is 4 bytes, a
     * Short 2, a Byte 1, a String its 4 characters, an int[] its values and a byte[] its bytes.
     */
    private static byte[] box(String type, Object... fields) {
        // The size is written as 0 first and patched with the finished length at the end, so
        // nested boxes can be built from the inside out.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(0);
            out.writeBytes(type);
            for (Object field : fields) {
                if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else if (field instanceof String) {
                    out.writeBytes((String) field);
                } else if (field instanceof int[]) {
                    for (int value : (int[]) field) {
                        out.writeInt(value);
                    }
                } else {
                    // Any other field type is taken as a byte[], so a Long or another boxed type
                    // throws ClassCastException here.
                    out.write((byte[]) field);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] result = bytes.toByteArray();
        writeInt(result, 0, result.length);
        return result;
    }
}
