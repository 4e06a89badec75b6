/*
 * Decodes one frame: an optional flags header, a list of weights, a width and a height read as
 * signed bytes, then run-length pairs that fill width*height pixels.
 */
package com.selronor.bubble.shooter.rle;

import java.io.DataInput;
import java.io.IOException;

public final class RleFrame {

    public double[] weights;
    public int[] pixels;
    public int width;
    public int height;

    public final short flags;
    public final String[] strings;

    private RleFrame(String[] strings, short flags) {
        this.strings = strings;
        this.flags = flags;
    }

    public static RleFrame read(DataInput in, String[] strings) throws IOException {
        short flags = 0;
        byte n = in.readByte();
        // A leading byte of -17 means a flags short and then the real weight count follow; any
        // other value is the count itself.
        if (n == -17) {
            flags = in.readShort();
            n = in.readByte();
        }

        RleFrame frame = new RleFrame(strings, flags);
        frame.weights = new double[n];

        for (int i = 0; i < n; i++) {
            frame.weights[i] = in.readDouble();
        }
        frame.width = in.readByte();
        frame.height = in.readByte();

        int x = 0;
        frame.pixels = new int[frame.width * frame.height];

        // Each run is a positive count byte followed by a colour byte, e.g. runs (3,5),(1,7) fill
        // a 2x2 frame as 5,5,5,7; a zero or negative count is rejected.
        while (x < frame.width * frame.height) {
            n = in.readByte();
            if (n <= 0) throw new RuntimeException("Invalid RLE");
            int c = in.readByte();
            for (int k = 0; k < n; k++) frame.pixels[x+k] = c;
            x += n;
        }

        return frame;
    }
}
