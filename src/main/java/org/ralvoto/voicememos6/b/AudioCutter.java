/*
 * Splits an AMR-NB recording into frames and writes a run of whole seconds of it to a new file.
 * load must run before cutTo: it keeps the file's bytes in data and fills frameOffsets, which
 * cutTo and offsetOf then index by frame number, at 50 frames a second. Each cut starts with a
 * fresh header followed by copied frames, so its output can itself be loaded again.
 */
package org.ralvoto.voicememos6.b;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts the AMR-NB files that VoiceRecorder records: a 6-byte "#!AMR\n" header, then 20 ms frames,
 * 50 a second, each sized by the frame type in bits 3 to 6 of its first byte.
 */
public final class AudioCutter {
    private static final byte[] HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    private static final int FRAMES_PER_SECOND = 50;
    // Bytes per frame, its first byte included, by frame type: 0 to 7 are speech, 8 is SID and
    // 15 is no data; the reserved 9 to 14 carry no more than their first byte.
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private byte[] data;
    /**
     * Start of each frame within data, in file order; it is cleared and refilled on every load.
     */
    private final List<Integer> frameOffsets = new ArrayList<Integer>();

    /**
     * Rounds seconds to the nearest whole second: 1.4 gives 1 and 1.5 gives 2.
     */
    public static int toSeconds(double seconds) {
        return (int) Math.round(seconds);
    }

    /**
     * Reads the file and finds where each frame starts. A file without the AMR header is refused.
     */
    public void load(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully fills the whole array or throws EOFException if the file turns out shorter
            // than its reported length.
            in.readFully(bytes);
        } finally {
            in.close();
        }
        // The length test comes first so that a file under six bytes is refused rather than
        // compared with a zero-padded copy.
        if (bytes.length < HEADER.length
                || !Arrays.equals(Arrays.copyOf(bytes, HEADER.length), HEADER)) {
            throw new IOException("Not an AMR file: " + file);
        }
        data = bytes;
        frameOffsets.clear();
        // Each step reads the frame type from the frame's first byte, and the mask keeps four bits
        // even when that byte is negative; for example 0x3C gives type 7 and a 32-byte step.
        for (int offset = HEADER.length; offset < bytes.length;
                offset += FRAME_SIZES[(bytes[offset] >> 3) & 0x0F]) {
            frameOffsets.add(offset);
        }
    }

    /**
     * Writes the header and the loaded frames from startSecond for lengthSeconds, or up to the
     * last frame.
     */
    public void cutTo(File out, int startSecond, int lengthSeconds) throws IOException {
        // Both ends are clamped to the frame count, so a start past the end gives an empty cut and
        // a long length stops at the last frame; with 230 frames, start 1 and length 2 give frames
        // 50 to 149.
        int first = Math.min(startSecond * FRAMES_PER_SECOND, frameOffsets.size());
        int last = Math.min(first + lengthSeconds * FRAMES_PER_SECOND, frameOffsets.size());
        int from = offsetOf(first);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            fos.write(HEADER);
            // offsetOf(last) is the start of the first frame not copied, so only whole frames are
            // written.
            fos.write(data, from, offsetOf(last) - from);
        } finally {
            fos.close();
        }
    }

    /**
     * An index equal to the frame count maps to the end of data, which lets a cut's exclusive end
     * reach the file's last byte.
     */
    private int offsetOf(int frame) {
        return frame < frameOffsets.size() ? frameOffsets.get(frame) : data.length;
    }
}
