/*
 * Tests AudioCutter on AMR files built in a temporary folder. frames builds numbered frames in
 * four repeating sizes, amr puts the header in front, and cut loads such a file and returns the
 * bytes cutTo wrote. An expected cut is therefore just amr over the matching frame range.
 */
package org.ralvoto.voicememos6.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioCutterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Frame i has type i % 4 of 7, 0, 8 and 15 (32, 13, 6 and 1 bytes); its other bytes are i. */
    private static byte[] frames(int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] types = {7, 0, 8, 15};
        int[] sizes = {32, 13, 6, 1};
        for (int i = from; i < to; i++) {
            // The first byte carries the type in bits 3 to 6 and sets bit 2, which AudioCutter
            // ignores; type 7 gives 0x3C.
            out.write(types[i % 4] << 3 | 0x04);
            for (int j = 1; j < sizes[i % 4]; j++) {
                // write keeps only the low eight bits of i, so frame numbers above 255 repeat
                // their fill byte.
                out.write(i);
            }
        }
        return out.toByteArray();
    }

    private static byte[] amr(int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("#!AMR\n".getBytes());
        out.writeBytes(frames(from, to));
        return out.toByteArray();
    }

    private byte[] cut(byte[] file, int startSecond, int lengthSeconds) throws IOException {
        File in = folder.newFile();
        Files.write(in.toPath(), file);
        File out = folder.newFile();
        AudioCutter cutter = new AudioCutter();
        cutter.load(in);
        cutter.cutTo(out, startSecond, lengthSeconds);
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void cutsWholeSecondsOfMixedFramesUpToTheLast() throws IOException {
        // 230 frames last 4.6 s: seconds 1 and 2 are frames 50 to 149, a 10 s request from second
        // 3 stops at frame 229, and second 5 lies past the end, so only the header remains.
        assertArrayEquals(amr(50, 150), cut(amr(0, 230), 1, 2));
        assertArrayEquals(amr(150, 230), cut(amr(0, 230), 3, 10));
        assertArrayEquals(amr(0, 0), cut(amr(0, 230), 5, 1));
        assertEquals(2, AudioCutter.toSeconds(1.5));
        // Rounding happens at the half, so 1.499 stays at 1.
        assertEquals(1, AudioCutter.toSeconds(1.499));
    }

    @Test
    public void refusesAFileThatIsNotAmr() {
        // Frames without a header, an empty file and a missing file all raise IOException; for the
        // missing file it comes from opening the stream.
        assertThrows(IOException.class, () -> cut(frames(0, 100), 0, 1));
        assertThrows(IOException.class, () -> cut(new byte[0], 0, 1));
        assertThrows(IOException.class, () -> new AudioCutter().load(new File(folder.getRoot(), "missing.amr")));
    }
}
