package com.selronor.bubble.shooter.core;

/**
 * Bubble colours; each colour has its own bit in a ColorMask. The plain colours come before
 * SPECIAL1, and NONE (no bit) comes last.
 */
public enum BallColor {
    RED(1),
    GREEN(1 << 1),
    BLUE(1 << 2),
    CYAN(1 << 3),
    MAGENTA(1 << 4),
    YELLOW(1 << 5),
    SPECIAL1(1 << 6),
    NONE(0);

    public final int bit;

    BallColor(int bit) {
        this.bit = bit;
    }

    public static int count() {
        return values().length;
    }

    public static BallColor fromIndex(int index) {
        return values()[index];
    }
}
