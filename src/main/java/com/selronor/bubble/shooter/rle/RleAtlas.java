/*
 * Reads a binary file into memory, parses a header of strings and per-group frame offsets, and
 * decodes frames on demand into RleFrame objects. Frames are addressed by one global index that
 * runs across the groups in file order. The raw bytes stay held until dispose(), and after it the
 * accessors can no longer be used because the arrays are null.
 */
package com.selronor.bubble.shooter.rle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RleAtlas implements Disposable {

    public static final class FrameIndex {
        public int frameCount;
        public int[] offsets;
    }

    private byte[] data;
    private String[] names;
    private FrameIndex[] frames;

    private RleAtlas(FileHandle file) {
        this.data = file.readBytes();
        // Header layout: int name count, that many UTF strings, int group count, then for each
        // group an int frame count followed by that many int byte offsets into the whole file.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        int n;
        try {
            n = dis.readInt();
            names = new String[n];
            for (int i = 0; i < n; i++) names[i] = dis.readUTF();

            n = dis.readInt();
            frames = new FrameIndex[n];
            for (int i = 0; i < n; i++) {
                frames[i] = new FrameIndex();
                frames[i].frameCount = dis.readInt();
                frames[i].offsets = new int[frames[i].frameCount];
                for (int k = 0; k < frames[i].frameCount; k++) {
                    frames[i].offsets[k] = dis.readInt();
                }
            }
            dis.close();

        } catch (Exception e) {
            // Any read failure, e.g. a truncated header, surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private RleFrame decodeFrame(int fileNumber, int index) {
        try {
            // Copies from the frame's offset to the end of the file; RleFrame.read stops after its
            // own data, so bytes that belong to later frames are ignored.
            byte[] frame = new byte[data.length - frames[fileNumber].offsets[index]];
            System.arraycopy(data, frames[fileNumber].offsets[index], frame, 0, data.length - frames[fileNumber].offsets[index]);
            return RleFrame.read(new DataInputStream(
                new ByteArrayInputStream(frame)), names);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static RleAtlas load(String path) {
        return new RleAtlas(Gdx.files.internal(path));
    }

    public final int countFrames() {
        int x = 0;
        for (int i = 0; i < frames.length; i++) {
            x += frames[i].frameCount;
        }
        return x;
    }

    /**
     * Walks the groups subtracting their sizes: with groups of 3 and 5 frames, id 4 skips the
     * first (4-3=1) and decodes frame 1 of group 1. An id at or past countFrames() returns null.
     */
    public final RleFrame getFrame(int id) {
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].frameCount > id) {
                return decodeFrame(i, id);
            }
            id -= frames[i].frameCount;
        }
        return null;
    }

    @Override
    public final void dispose() {
        data = null;
        frames = null;
        names = null;
    }
}
