/*
 * Keeps a set of ball colors as OR-ed bit flags, one bit per BallColor.
 */
package com.selronor.bubble.shooter.core;

public final class ColorMask {

    int bits = 0;

    /**
     * Scans colors by index from 0 upward, so the lowest-indexed color present wins; an empty mask
     * yields BallColor.NONE.
     */
    public final BallColor firstColor() {
        BallColor result;
        for (int i = 0; i < BallColor.count(); ++i) {
            if (has(BallColor.fromIndex(i))) {
                result = BallColor.fromIndex(i);
                return result;
            }
        }

        result = BallColor.NONE;

        return result;
    }


    public final void add(BallColor color) {
        bits |= color.bit;
    }

    public final boolean isEmpty() {
        return bits == 0;
    }

    public final boolean has(BallColor color) {
        return (bits & color.bit) != 0;
    }
}
