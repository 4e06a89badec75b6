/*
 * Builds an atlas byte by byte in a temporary file, loads it with RleAtlas.load, and checks that
 * frames are numbered across files in order and decoded from their runs.
 */
package com.selronor.bubble.shooter.rle;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class RleAtlasTest {

    /** One frame: flags marker, weights, a 3x2 picture as runs {2 x 5, 4 x 7}. */
    static byte[] frame(boolean flags, int firstRun, double... weights) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // When flags is set, a marker byte and a short of 9 come before the weights; the second
        // frame uses this and must read back flags 9.
        if (flags) {
            out.writeByte(-17);
            out.writeShort(9);
        }
        out.writeByte(weights.length);
        for (double w : weights) out.writeDouble(w);
        // Width 3 and height 2 need 6 pixels, which runs of firstRun and 4 cover when firstRun is
        // 2.
        out.writeByte(3);
        out.writeByte(2);
        out.writeByte(firstRun);
        out.writeByte(5);
        out.writeByte(4);
        out.writeByte(7);
        return bytes.toByteArray();
    }

    /** Writes an atlas of two files holding one and two frames. */
    static RleAtlas atlas(byte[]... frames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeUTF("RAINBOW");
        out.writeUTF("MINE");
        out.writeInt(2);
        // The header holds the count 2, RAINBOW and MINE as UTF strings with their 2-byte length
        // (9 and 6 bytes), the count 2 again, and then for each file a frame count and 1 or 2
        // offsets.
        int header = 4 + 9 + 6 + 4 + 4 + 4 + 4 + 4 * 2;
        int offset = header;
        out.writeInt(1);
        out.writeInt(offset);
        out.writeInt(2);
        // Offsets are absolute: the first frame starts right after the header, and each later
        // frame starts where the one before it ended.
        out.writeInt(offset += frames[0].length);
        out.writeInt(offset + frames[1].length);
        assertEquals(header, out.size());
        for (byte[] f : frames) out.write(f);
        File file = File.createTempFile("levels", ".wad");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes.toByteArray());
        Gdx.files = new HeadlessFiles();
        return RleAtlas.load(file.getAbsolutePath());
    }

    @Test
    public void framesAreFoundAcrossFilesAndDecoded() throws Exception {
        // Index 1 is the first frame of the second file, and index 3 is past all three frames, so
        // getFrame returns null for it.
        RleAtlas atlas = atlas(frame(false, 2, 1, 0, 30), frame(true, 2, 2, 1, 0), frame(false, 2, 0, 0, 12));
        assertEquals(3, atlas.countFrames());
        RleFrame second = atlas.getFrame(1);
        assertEquals(9, second.flags);
        assertArrayEquals(new double[] {2, 1, 0}, second.weights, 0);
        assertEquals(3, second.width);
        assertArrayEquals(new int[] {5, 5, 7, 7, 7, 7}, second.pixels);
        assertEquals(12, atlas.getFrame(2).weights[2], 0);
        assertNull(atlas.getFrame(3));
    }

    @Test(expected = RuntimeException.class)
    public void aZeroRunIsRejected() throws Exception {
        // The first run has length 0, so a RuntimeException must come out of either loading or
        // decoding frame 0.
        atlas(frame(false, 0, 1), frame(false, 2, 1), frame(false, 2, 1)).getFrame(0);
    }
}
